/*
 * Bundle identifiers and a factory class name that the refactoring code uses to find and load
 * classes at run time.
 */
package com.ibm.xtools.viz.core.bootstrap.internal;

public class Names
{

    public final static String PROJECT_ADAPTER_PLUGIN_ID = "com.ibm.xtools.viz.common"; //$NON-NLS-1$

    public final static String VIZ_UI_PLUGIN_ID = "com.ibm.xtools.umlviz.ui"; //$NON-NLS-1$

    public final static String PROJECT_RENAME_CHANGE_FACTORY = "com.ibm.xtools.viz.common.internal.refactoring.ProjectRenameChangeFactory"; //$NON-NLS-1$

}

/*
 * Stand-in for the product's Modeling preference page: the bootstrap plug-in only reads and sets
 * the boolean "Modeling.saveArtifacts" in its store, which is the instance scope of
 * com.ibm.xtools.common.ui.
 */
package com.ibm.xtools.common.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ModelingPreferencePage extends PreferencePage
{

    protected IPreferenceStore doGetPreferenceStore()
    {
        return new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.ibm.xtools.common.ui"); //$NON-NLS-1$
    }

    protected Control createContents(Composite parent)
    {
        return new Composite(parent, SWT.NONE);
    }

}

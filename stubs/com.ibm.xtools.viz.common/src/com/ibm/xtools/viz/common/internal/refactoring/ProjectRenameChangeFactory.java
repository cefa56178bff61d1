/*
 * Stand-in for the product's project rename change factory: its Change rewrites the references to
 * the renamed project in the workspace's model files.
 */
package com.ibm.xtools.viz.common.internal.refactoring;

import com.ibm.xtools.viz.core.bootstrap.internal.refactoring.IChangeFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.ltk.core.refactoring.Change;

public class ProjectRenameChangeFactory implements IChangeFactory
{

    public Change createChange(Object element, Object newName, IProgressMonitor monitor)
    {
        return new ProjectReferencesChange(((IJavaProject) element).getElementName(),
            (String) newName);
    }

}

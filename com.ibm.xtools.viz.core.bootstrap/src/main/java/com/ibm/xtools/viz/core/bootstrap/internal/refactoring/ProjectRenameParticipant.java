/*
 * Rename participant for Java projects. When the workspace holds model files with Java
 * visualization references and the user asked for references to be updated, it loads a change
 * factory class from another bundle by name and asks it, on the UI thread, for the rename change.
 * It returns null, meaning no change, when support is not needed, references are not being
 * updated, the class cannot be loaded, or it cannot be instantiated.
 */
package com.ibm.xtools.viz.core.bootstrap.internal.refactoring;

import com.ibm.xtools.viz.core.bootstrap.internal.Names;
import com.ibm.xtools.viz.core.bootstrap.internal.VizCoreBootstrapPlugin;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.PlatformUI;

/**
 * Project rename refactoring participant
 */
public class ProjectRenameParticipant extends OldFormatCheckingRenameParticipant
{

    /**
     * Set by initialize from the element being renamed; operatesOn and doCreateChange read it.
     */
    IJavaProject project;

    private boolean isApplicable()
    {
        return Util.refactoringSupportRequired();
    }

    /*
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant#operatesOn(java.lang.Object)
     */
    public boolean operatesOn(Object element)
    {
        return project.equals(element);
    }

    public Change doCreateChange(final IProgressMonitor pm) throws CoreException
    {
        // Walks the workspace through Util and stops here if no matching model file is found.
        if (!isApplicable())
            return null;
        if (!getArguments().getUpdateReferences())
            return null;
        try
        {
            Class clazz = Util.loadClass(Names.PROJECT_ADAPTER_PLUGIN_ID,
                Names.PROJECT_RENAME_CHANGE_FACTORY);
            if (clazz == null)
                return null;
            // The loaded class must implement IChangeFactory and have an accessible no-argument
            // constructor, otherwise the cast or newInstance fails.
            final IChangeFactory factory = (IChangeFactory) clazz.newInstance();
            // A one-element array lets the anonymous Runnable hand its result back, since it can
            // capture only final locals.
            final Change[] chArr = new Change[1];
            // syncExec blocks until the factory has run on the display thread, so chArr[0] is set
            // before it is read below.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run()
                {
                    chArr[0] = factory.createChange(project, getArguments().getNewName(), pm);
                }
            });
            return chArr[0];
        }
        catch (InstantiationException ie)
        {
            VizCoreBootstrapPlugin.trace("bootstrap: cannot create Change: " + ie); //$NON-NLS-1$
        }
        catch (IllegalAccessException iae)
        {
            VizCoreBootstrapPlugin.trace("bootstrap: cannot create Change: " + iae); //$NON-NLS-1$
        }

        return null;
    }
    
    /*
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant#initialize(java.lang.Object)
     */
    protected boolean initialize(Object element)
    {
        this.project = (IJavaProject) element;
        return true;
    }

    /*
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant#getName()
     */
    public String getName()
    {
        ResourceBundle bundle = Platform.getResourceBundle(VizCoreBootstrapPlugin.getDefault()
            .getBundle());
        // Display name comes from the plugin's resource bundle under the
        // RefactoringParticipantName key.
        return bundle.getString("RefactoringParticipantName");
    }

}

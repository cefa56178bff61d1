/*
 * Decides whether the workspace needs rename support by walking its resources depth first and
 * reading model files, chosen by extension, for text that marks Java visualization references; the
 * first match ends the walk. Also loads a named class from another bundle on the UI thread,
 * returning null when that bundle or the visualization UI bundle is absent or a class cannot be
 * found.
 */
package com.ibm.xtools.viz.core.bootstrap.internal.refactoring;

import com.ibm.xtools.viz.core.bootstrap.internal.Names;
import com.ibm.xtools.viz.core.bootstrap.internal.VizCoreBootstrapPlugin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.PlatformUI;

public class Util
{

    public final static String vizRefSchema = "mmi";

    public final static String projectVizRefId = "project";

    public final static String umlv1Package = "com.rational.xtools.umlvisualizer.emfnotation";

    /**
     * Held in lower case; hasJavaVizModelFiles lowers the file extension before looking it up, so
     * EMX matches as well.
     */
    private static Set modelFileExtensions = new HashSet();
    static
    {
        modelFileExtensions.add("emx");
        modelFileExtensions.add("dnx");
        modelFileExtensions.add("tpx");
    }

    public static boolean refactoringSupportRequired()
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        return hasJavaVizModelFiles(workspace.getRoot());
    }

    static boolean hasJavaVizModelFiles(IResource resource)
    {
        if (resource instanceof IContainer)
        {
            if (resource instanceof IProject)
            {
                IProject proj = (IProject) resource;
                // A closed project counts as having no model files.
                if (!proj.isOpen())
                    return false;
            }
            IResource[] children;
            try
            {
                children = ((IContainer) resource).members();
            }
            catch (CoreException e)
            {
                // A container whose members cannot be listed is treated as empty.
                return false;
            }
            // Returns on the first matching child, so later siblings are never read.
            for (int i = 0; i < children.length; i++)
                if (hasJavaVizModelFiles(children[i]))
                    return true;
        }
        if (resource.getType() == IResource.FILE)
        {
            String ext = resource.getFileExtension();
            // Files with no extension or one outside the set are never opened.
            if (ext != null && modelFileExtensions.contains(ext.toLowerCase()))
                return doesContainJavaVizRefs(resource);
        }
        return false;
    }

    private static boolean doesContainJavaVizRefs(IResource file)
    {
        boolean result;
        try
        {
            BufferedReader in = new BufferedReader(
                new FileReader(file.getLocation().toOSString()));
            String s;
            boolean umlv1found = false;
            boolean schemaFound = false;
            boolean projectVizRef = false;
            while ((s = in.readLine()) != null)
            {
                if (!umlv1found)
                    umlv1found = s.indexOf(umlv1Package) != -1;
                if (!schemaFound)
                    schemaFound = s.indexOf(vizRefSchema) != -1;
                if (!projectVizRef)
                    projectVizRef = s.indexOf(projectVizRefId) != -1;
                // Stops reading once the old package name appears or both reference terms have
                // been seen.
                if (umlv1found || (schemaFound && projectVizRef))
                    break;
            }
            in.close();
            result = umlv1found || (schemaFound && projectVizRef);
        }
        catch (IOException ioe)
        {
            // A file that cannot be read counts as containing references, so support stays on.
            result = true;
        }
        return result;
    }

    /**
     * Loads a class from the given plugin in the UI thread.
     * 
     * @param pluginId
     *            Plugin the class lives in
     * @param classQName
     *            Qualified name of the desired class.
     * @return <code>null</code> on error.
     */
    public static Class loadClass(final String pluginId, final String classQName)
    {
        final Class[] clazz = new Class[1];
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
        {
            public void run()
            {
                try
                {
                    /*
                     * If this class cannot be found, or this plugin is not loadable, no point
                     * continuing
                     */
                    if (InternalPlatform.getDefault().getBundle(Names.VIZ_UI_PLUGIN_ID) == null
                        || InternalPlatform.getDefault().getBundle(pluginId) == null)
                        return;
                    // The visualization UI bundle must resolve this class first; if it cannot,
                    // ClassNotFoundException leaves the result null.
                    InternalPlatform.getDefault().getBundle(Names.VIZ_UI_PLUGIN_ID)
                        .loadClass("com.ibm.xtools.umlviz.ui.internal.util.Names");
                    clazz[0] = InternalPlatform.getDefault().getBundle(pluginId).loadClass(
                        classQName);
                }
                catch (ClassNotFoundException cnfe)
                {
                    VizCoreBootstrapPlugin
                        .trace("bootstrap: cannot create class: " + cnfe);
                }

            }
        });
        return clazz[0];
    }

}

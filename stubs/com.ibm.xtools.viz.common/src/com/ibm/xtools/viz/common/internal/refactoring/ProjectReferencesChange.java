/*
 * Part of the stand-in for the product's visualization common plug-in. Reference syntax of this
 * stand-in: inside a line that holds an "mmi:" URI, a project is named "project^id=<name>". The
 * model files are looked up when the change is performed, after the project has its new name.
 */
package com.ibm.xtools.viz.common.internal.refactoring;

import com.ibm.xtools.viz.core.bootstrap.internal.refactoring.IOldFormatAwareChange;
import com.ibm.xtools.viz.core.bootstrap.internal.refactoring.Util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class ProjectReferencesChange extends Change implements IOldFormatAwareChange
{

    private static final List<String> MODEL_FILE_EXTENSIONS = Arrays.asList("emx", "dnx", "tpx");

    private static final String REFERENCE_PREFIX = Util.projectVizRefId + "^id=";

    private final String oldName;

    private final String newName;

    public ProjectReferencesChange(String oldName, String newName)
    {
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getName()
    {
        return "Update model references from project " + oldName + " to " + newName;
    }

    public void initializeValidationData(IProgressMonitor pm)
    {
        // the files are found when the change is performed
    }

    public RefactoringStatus isValid(IProgressMonitor pm)
    {
        return new RefactoringStatus();
    }

    public Object getModifiedElement()
    {
        return null;
    }

    public boolean containsOldFormat()
    {
        try
        {
            for (IFile file : modelFiles())
                if (file.readString().contains(Util.umlv1Package))
                    return true;
            return false;
        }
        catch (CoreException e)
        {
            return true;
        }
    }

    public Change perform(IProgressMonitor pm) throws CoreException
    {
        Matcher reference = Pattern.compile(
            Pattern.quote(REFERENCE_PREFIX + oldName) + "(?![\\w.-])").matcher("");
        String replacement = Matcher.quoteReplacement(REFERENCE_PREFIX + newName);
        for (IFile file : modelFiles())
        {
            String text = file.readString();
            StringBuilder updated = new StringBuilder();
            for (String line : text.split("(?<=\n)"))
                updated.append(line.contains(Util.vizRefSchema + ':') ? reference.reset(line)
                    .replaceAll(replacement) : line);
            if (!updated.toString().equals(text))
                file.write(updated.toString().getBytes(Charset.forName(file.getCharset())), false, false, true, pm);
        }
        return new ProjectReferencesChange(newName, oldName);
    }

    private static List<IFile> modelFiles() throws CoreException
    {
        final List<IFile> files = new ArrayList<IFile>();
        ResourcesPlugin.getWorkspace().getRoot().accept(resource -> {
            String ext = resource.getFileExtension();
            if (resource.getType() == IResource.FILE && ext != null
                && MODEL_FILE_EXTENSIONS.contains(ext.toLowerCase()))
                files.add((IFile) resource);
            return true;
        });
        return files;
    }

}

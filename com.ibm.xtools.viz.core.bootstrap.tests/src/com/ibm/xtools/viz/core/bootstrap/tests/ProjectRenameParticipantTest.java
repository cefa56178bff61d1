/*
 * Tests run JDT's rename of a Java project in the live workspace and check what happens to
 * references to that project in model files: they are rewritten, restored by undo, or left as they
 * are. They also check the old-format question that the "Modeling.saveArtifacts" preference
 * controls. Each test builds projects and files with the helpers and builds a descriptor. It runs
 * the refactoring through rename, then inspects the file contents, the condition status or the
 * undo change. Answer threads answer the dialog on the display while the refactoring waits.
 * Workspace projects and the preference store are shared between tests: projects are removed after
 * each test, but the preference stays as the last test left it.
 */
package com.ibm.xtools.viz.core.bootstrap.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.xtools.common.ui.preferences.ModelingPreferencePage;
import com.ibm.xtools.viz.core.bootstrap.internal.Names;
import com.ibm.xtools.viz.core.bootstrap.internal.l10n.VizCoreBootstrapMessages;
import com.ibm.xtools.viz.core.bootstrap.internal.refactoring.IOldFormatAwareChange;
import com.ibm.xtools.viz.core.bootstrap.internal.refactoring.OldFormatCheckingMoveParticipant;
import com.ibm.xtools.viz.core.bootstrap.internal.refactoring.ProjectRenameParticipant;
import com.ibm.xtools.viz.core.bootstrap.internal.refactoring.RefactoringConditionChecker;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.refactoring.IJavaRefactorings;
import org.eclipse.jdt.core.refactoring.descriptors.RenameJavaElementDescriptor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in's refactoring support, run through JDT's rename of a Java project in the workbench.
 */
public class ProjectRenameParticipantTest
{

    /**
     * Preference key read through store: while it is false, a rename touching an old-format model
     * asks first, and ticking the dialog's toggle turns it to true.
     */
    private static final String SAVE_ARTIFACTS = "Modeling.saveArtifacts";

    /**
     * Model content the tests treat as old format; a model holding it makes the rename ask the
     * old-format question.
     */
    private static final String OLD_FORMAT = "<notation xmlns=\"com.rational.xtools.umlvisualizer.emfnotation\"/>\n";

    private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

    /**
     * Store the tests set and read the saveArtifacts flag in; it is the store the refactoring
     * reads, as the assertion after the toggle shows.
     */
    private final IPreferenceStore store = new ModelingPreferencePage().getPreferenceStore();

    @After
    public void deleteProjects() throws CoreException
    {
        // Deletes content too and forces, so closed projects and renamed projects left by a test
        // are gone before the next one.
        for (IProject project : root.getProjects())
            project.delete(true, true, null);
    }

    /**
     * Covers both a model inside the renamed project and one in another project, the latter with
     * an upper-case extension, so matching must ignore case.
     */
    @Test
    public void renameUpdatesModelReferencesAndUndoRestoresThem() throws Exception
    {
        IProject demo = javaProject("Demo");
        write(demo.getFile("model.emx"), reference("Demo"));
        IFile other = write(project("Other").getFile("other.TPX"), reference("Demo"));
        assertTrue(rename(demo, "Renamed", true).getConditionStatus().isOK());
        assertFalse(demo.exists());
        // The old handle no longer exists, so the file is read through the project's new name.
        assertEquals(reference("Renamed"), root.getProject("Renamed").getFile("model.emx").readString());
        assertEquals(reference("Renamed"), other.readString());

        // Undoing the last refactoring renames the project back and restores both files, so demo's
        // handle is valid again.
        RefactoringCore.getUndoManager().performUndo(null, null);
        assertEquals(reference("Demo"), demo.getFile("model.emx").readString());
        assertEquals(reference("Demo"), other.readString());

        // With the visualizer UI bundle uninstalled, the rename must still pass its conditions.
        Bundle visualizer = Platform.getBundle(Names.VIZ_UI_PLUGIN_ID);
        visualizer.uninstall();
        try
        {
            assertTrue(rename(demo, "Renamed", true).getConditionStatus().isOK());
        }
        finally
        {
            // Reinstalls and starts the bundle even if the assertion fails, so later tests see the
            // visualizer again.
            ResourcesPlugin.getPlugin().getBundle().getBundleContext()
                .installBundle(visualizer.getLocation().replace("initial@", "")).start();
        }
    }

    /**
     * None of these inputs may produce a participant change: a model without a reference, a
     * reference in a file that is not a model, and a model in a closed project, which a workspace
     * visit does not enter.
     */
    @Test
    public void nothingToUpdateAddsNoChange() throws Exception
    {
        IProject demo = javaProject("Demo");
        write(demo.getFile("plain.emx"), "<model name=\"Demo\"/>\n");
        write(demo.getFile("notes.txt"), reference("Demo"));
        IProject closed = project("Closed");
        write(closed.getFile("model.dnx"), reference("Demo"));
        closed.close(null);
        assertFalse(fromParticipant(rename(demo, "Renamed", true).getUndoChange()));

        // A rename without reference updates must add no participant change and must leave the
        // model still naming the old project.
        IFile model = write(root.getProject("Renamed").getFile("model.emx"), reference("Renamed"));
        assertFalse(fromParticipant(rename(model.getProject(), "Again", false).getUndoChange()));
        assertEquals(reference("Renamed"), root.getProject("Again").getFile("model.emx").readString());
    }

    @Test
    public void oldFormatAsksFirstUnlessToldToSaveAlways() throws Exception
    {
        IProject demo = javaProject("Demo");
        IFile model = write(project("Other").getFile("model.emx"), OLD_FORMAT + reference("Demo"));
        // Set to false so that the question is asked.
        store.setValue(SAVE_ARTIFACTS, false);

        // No button has a null label, so this answer closes the dialog, which must cancel the
        // rename with a fatal status and leave the project and file untouched.
        Answer answer = new Answer(null, false);
        RefactoringStatus status = rename(demo, "Renamed", true).getConditionStatus();
        assertEquals(VizCoreBootstrapMessages.OldFormat_CancelMessage,
            status.getMessageMatchingSeverity(RefactoringStatus.FATAL));
        assertTrue(demo.exists());
        assertEquals(OLD_FORMAT + reference("Demo"), model.readString());

        // Pressing Yes with the toggle ticked lets the rename go on, stores true and updates the
        // reference while keeping the old-format content.
        answer = new Answer(IDialogConstants.YES_LABEL, true);
        assertTrue(rename(demo, "Renamed", true).getConditionStatus().isOK());
        assertTrue(answer.asked && store.getBoolean(SAVE_ARTIFACTS));
        assertEquals(OLD_FORMAT + reference("Renamed"), model.readString());

        // With the preference now true the rename must not ask; the thread is interrupted
        // afterwards so it stops polling, and asked stays false.
        answer = new Answer(IDialogConstants.YES_LABEL, false);
        assertTrue(rename(root.getProject("Renamed"), "Again", true).getConditionStatus().isOK());
        answer.interrupt();
        assertFalse(answer.asked);
        assertEquals(OLD_FORMAT + reference("Again"), model.readString());
    }

    @Test
    public void participantNameComesFromPluginProperties() throws Exception
    {
        // The descriptor only yields a processor-based refactoring, whose processor can load its
        // participants.
        ProcessorBasedRefactoring refactoring = (ProcessorBasedRefactoring) descriptor(
            javaProject("Demo"), "Renamed", true).createRefactoring(new RefactoringStatus());
        refactoring.checkAllConditions(new NullProgressMonitor());
        // Exactly one loaded participant may be a ProjectRenameParticipant, and its name must be
        // this text.
        assertEquals(List.of("Java visualization references in models"), Arrays.stream(
            refactoring.getProcessor().loadParticipants(new RefactoringStatus(),
                new SharableParticipants())).filter(ProjectRenameParticipant.class::isInstance)
            .map(RefactoringParticipant::getName).toList());
    }

    @Test
    public void moveParticipantsShareOneOldFormatCheck() throws Exception
    {
        store.setValue(SAVE_ARTIFACTS, false);
        CheckConditionsContext context = new CheckConditionsContext();
        // A change that is not IOldFormatAwareChange must leave no shared checker in the context.
        new Mover(new NullChange()).checkConditions(null, context);
        assertNull(context.getChecker(RefactoringConditionChecker.class));

        // Two movers, one reporting old format, feed the same context; checking the context once
        // with the answer No must cancel with a fatal status.
        new Mover(new OldFormatChange(false)).checkConditions(null, context);
        new Mover(new OldFormatChange(true)).checkConditions(null, context);
        new Answer(IDialogConstants.NO_LABEL, false);
        assertEquals(VizCoreBootstrapMessages.OldFormat_CancelMessage, context.check(
            new NullProgressMonitor()).getMessageMatchingSeverity(RefactoringStatus.FATAL));
    }

    private IProject project(String name) throws CoreException
    {
        IProject project = root.getProject(name);
        project.create(null);
        project.open(null);
        return project;
    }

    /**
     * Only the Java nature is set, with no classpath, which is enough for JavaCore.create to give
     * a project the JDT rename accepts.
     */
    private IProject javaProject(String name) throws CoreException
    {
        IProject project = project(name);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        project.setDescription(description, null);
        return project;
    }

    /**
     * Fails with a CoreException if the file exists or its project is closed, so each test writes
     * a file only once.
     */
    private static IFile write(IFile file, String content) throws CoreException
    {
        file.create(content.getBytes(), true, false, null);
        return file;
    }

    /**
     * Builds the reference text the rename rewrites; for "Demo" it gives a reference element whose
     * href ends in project^id=Demo.
     */
    private static String reference(String project)
    {
        return "<reference href=\"mmi:///#project^id=" + project + "\"/>\n";
    }

    private static RenameJavaElementDescriptor descriptor(IProject project, String newName,
        boolean updateReferences)
    {
        RenameJavaElementDescriptor descriptor = (RenameJavaElementDescriptor) RefactoringCore
            .getRefactoringContribution(IJavaRefactorings.RENAME_JAVA_PROJECT).createDescriptor();
        descriptor.setJavaElement(JavaCore.create(project));
        descriptor.setNewName(newName);
        // When false, the participant adds no change, as the second test checks.
        descriptor.setUpdateReferences(updateReferences);
        return descriptor;
    }

    /**
     * Runs all condition checks and then the change inside one workspace operation; the returned
     * operation holds the condition status and, once the change was performed, the undo change.
     */
    private static PerformRefactoringOperation rename(IProject project, String newName,
        boolean updateReferences) throws CoreException
    {
        PerformRefactoringOperation operation = new PerformRefactoringOperation(descriptor(project,
            newName, updateReferences).createRefactoring(new RefactoringStatus()),
            CheckConditionsOperation.ALL_CONDITIONS);
        ResourcesPlugin.getWorkspace().run(operation, null);
        return operation;
    }

    /**
     * Searches a change tree depth first and is true when any node, a composite included,
     * implements IOldFormatAwareChange; a null change gives false.
     */
    private static boolean fromParticipant(Change change)
    {
        if (change instanceof CompositeChange)
            for (Change child : ((CompositeChange) change).getChildren())
                if (fromParticipant(child))
                    return true;
        return change instanceof IOldFormatAwareChange;
    }

    /** Answers the old-format question once it is asked: presses the given button, or closes it. */
    private static class Answer extends Thread
    {

        private final Display display = PlatformUI.getWorkbench().getDisplay();

        private final String button;

        private final boolean toggle;

        /**
         * Volatile because the test thread reads it while this thread writes it.
         */
        volatile boolean asked;

        Answer(String button, boolean toggle)
        {
            this.button = button;
            this.toggle = toggle;
            // Daemon, so a thread whose dialog never appears cannot keep the runtime alive;
            // starting in the constructor means creating an Answer arms it.
            setDaemon(true);
            start();
        }

        public void run()
        {
            // Polls every 100 ms until the dialog has been answered or the thread is interrupted.
            while (!asked && !isInterrupted())
            {
                // Shells can only be read and driven on the display thread, hence syncExec.
                display.syncExec(() -> {
                    for (Shell shell : display.getShells())
                        if (!asked && VizCoreBootstrapMessages.OldFormat_Title.equals(shell.getText()))
                        {
                            // Marked before pressing so the dialog is answered once even if the
                            // shell list still shows it.
                            asked = true;
                            ((MessageDialogWithToggle) shell.getData()).setToggleState(toggle);
                            if (!press(shell))
                                shell.close();
                        }
                });
                try
                {
                    sleep(100);
                }
                catch (InterruptedException e)
                {
                    // An interrupt during the wait ends the thread without answering.
                    return;
                }
            }
        }

        /**
         * Depth-first search for a button whose label equals button exactly; the first match gets
         * a selection event, as a click would send.
         */
        private boolean press(Composite composite)
        {
            for (Control control : composite.getChildren())
                if (control instanceof Button && ((Button) control).getText().equals(button))
                {
                    control.notifyListeners(SWT.Selection, new Event());
                    return true;
                }
                else if (control instanceof Composite && press((Composite) control))
                    return true;
            return false;
        }

    }

    /**
     * A change doing nothing that reports old format as told, to drive the move participant's
     * check.
     */
    private static class OldFormatChange extends NullChange implements IOldFormatAwareChange
    {

        private final boolean oldFormat;

        OldFormatChange(boolean oldFormat)
        {
            this.oldFormat = oldFormat;
        }

        public boolean containsOldFormat()
        {
            return oldFormat;
        }

    }

    /**
     * A move participant that accepts any element and offers the given change.
     */
    private static class Mover extends OldFormatCheckingMoveParticipant
    {

        private final Change change;

        Mover(Change change)
        {
            this.change = change;
        }

        protected boolean initialize(Object element)
        {
            return true;
        }

        public String getName()
        {
            return "mover";
        }

        protected Change doCreateChange(IProgressMonitor pm)
        {
            return change;
        }

    }

}

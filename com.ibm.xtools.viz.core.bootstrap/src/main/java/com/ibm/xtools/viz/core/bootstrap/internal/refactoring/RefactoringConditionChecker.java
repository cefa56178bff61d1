/*
 * Condition checker shared by participants in one check context. It collects their changes and, if
 * any reports old-format content, may ask the user through a yes/no dialog with a toggle whether
 * to go on. The toggle is saved in the Modeling.saveArtifacts preference, and while that
 * preference is true the question is skipped. Answering anything but yes gives a fatal status that
 * stops the refactoring.
 */
package com.ibm.xtools.viz.core.bootstrap.internal.refactoring;

import com.ibm.xtools.common.ui.preferences.ModelingPreferencePage;
import com.ibm.xtools.viz.core.bootstrap.internal.l10n.VizCoreBootstrapMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.IConditionChecker;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RefactoringConditionChecker implements IConditionChecker
{

    /**
     * Changes added by participants in the order their conditions were checked.
     */
    private List changes = new ArrayList();

    /*
     * @see org.eclipse.ltk.core.refactoring.participants.IConditionChecker#check(org.eclipse.core.runtime.IProgressMonitor)
     */
    public RefactoringStatus check(IProgressMonitor monitor) throws CoreException
    {
        for (Iterator it = changes.iterator(); it.hasNext();)
        {
            Object obj = it.next();
            if (!(obj instanceof IOldFormatAwareChange))
                continue;
            final IOldFormatAwareChange change = (IOldFormatAwareChange) obj;
            if (change.containsOldFormat())
            {
                final ModelingPreferencePage page = new ModelingPreferencePage();
                // A preference page object is built only to reach its preference store.
                final IPreferenceStore store = page.getPreferenceStore();
                boolean ask = !store
                    .getBoolean("Modeling.saveArtifacts");
                if (ask)
                {
                    final int[] result = new int[1];
                    // The dialog is opened on the display thread; syncExec waits for the answer so
                    // result[0] is filled before the test below.
                    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                        public void run()
                        {
                            Shell activeShell = PlatformUI.getWorkbench().getDisplay()
                                .getActiveShell();
                            assert activeShell != null;
                            MessageDialogWithToggle toggleDlg = MessageDialogWithToggle
                                .openYesNoQuestion(activeShell,
                                    VizCoreBootstrapMessages.OldFormat_Title,
                                    VizCoreBootstrapMessages.OldFormat_Message,
                                    VizCoreBootstrapMessages.OldFormat_TogglePrompt, false, null,
                                    null);
                            result[0] = toggleDlg.getReturnCode();
                            // The toggle is saved whatever the answer, so a ticked box suppresses
                            // the question on later checks even after a No.
                            store
                                .setValue(
                                    "Modeling.saveArtifacts",
                                    toggleDlg.getToggleState());
                        }
                    });
                    // Any return code other than YES, including closing the dialog, cancels the
                    // refactoring.
                    if (result[0] != IDialogConstants.YES_ID)
                        return RefactoringStatus
                            .createFatalErrorStatus(VizCoreBootstrapMessages.OldFormat_CancelMessage);
                }
                // Stops at the first old-format change, so the user is asked at most once per
                // check.
                break;
            }
        }
        return new RefactoringStatus();
    }

    public void addChange(Change change)
    {
        changes.add(change);
    }

}

/*
 * Base rename participant that keeps the Change its subclass builds and, during condition
 * checking, registers any change that can report old-format content with one
 * RefactoringConditionChecker shared per check context. createChange stores the subclass result,
 * and checkConditions builds it first if it is still null, so the checker can inspect it.
 * Subclasses supply the change and may add their own checks.
 */
package com.ibm.xtools.viz.core.bootstrap.internal.refactoring;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public abstract class OldFormatCheckingRenameParticipant extends RenameParticipant
{

    /**
     * Last result of doCreateChange; null before createChange runs and when the subclass returns
     * null.
     */
    private Change change;

    /*
     * @see org.eclipse.ltk.core.refactoring.participants.RenameParticipant#createChange(org.eclipse.core.runtime.IProgressMonitor)
     */
    public final Change createChange(IProgressMonitor pm) throws CoreException,
        OperationCanceledException
    {
        change = doCreateChange(pm);
        return change;
    }

    protected abstract Change doCreateChange(IProgressMonitor pm) throws CoreException,
        OperationCanceledException;

    /*
     * @see org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant#checkConditions(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext)
     */
    public final RefactoringStatus checkConditions(IProgressMonitor pm,
        CheckConditionsContext context) throws OperationCanceledException
    {
        // Conditions can be checked before createChange is called, so the change is built here; a
        // CoreException leaves it null and only skips registration.
        if (change == null)
        {
            try
            {
                createChange(pm);
            }
            catch (CoreException e)
            {
                // ignore
            }
        }
        if (change instanceof IOldFormatAwareChange)
        {
            // Reuses a checker that another participant already added to this context, so all
            // old-format changes are checked together in one place.
            RefactoringConditionChecker conditionChecker = (RefactoringConditionChecker) context
                .getChecker(RefactoringConditionChecker.class);
            try
            {
                if (conditionChecker == null)
                {
                    conditionChecker = new RefactoringConditionChecker();
                    context.add(conditionChecker);
                }
                conditionChecker.addChange(change);
            }
            catch (CoreException e)
            {
                // ignore
            }
        }

        return doCheckConditions(pm, context);
    }

    /**
     * Hook for subclass checks; the default returns an OK status.
     */
    protected RefactoringStatus doCheckConditions(IProgressMonitor pm,
        CheckConditionsContext context)
    {
        return new RefactoringStatus();
    }

}

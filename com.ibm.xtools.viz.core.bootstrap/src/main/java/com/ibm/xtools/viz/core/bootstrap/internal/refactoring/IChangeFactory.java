/*
 * Contract for objects that build a refactoring Change to give an element a new name.
 */
package com.ibm.xtools.viz.core.bootstrap.internal.refactoring;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public interface IChangeFactory
{

    public Change createChange(Object element, Object newName, IProgressMonitor monitor);

}

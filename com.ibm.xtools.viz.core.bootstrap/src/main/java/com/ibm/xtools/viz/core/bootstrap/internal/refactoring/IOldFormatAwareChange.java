/*
 * Marks a Change that can report whether it involves old-format content.
 */
package com.ibm.xtools.viz.core.bootstrap.internal.refactoring;

public interface IOldFormatAwareChange
{

    public boolean containsOldFormat();

}

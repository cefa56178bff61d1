/*
 * Stand-in for the product's UML visualizer UI: the bootstrap plug-in loads this class only to see
 * that the visualizer UI is installed.
 */
package com.ibm.xtools.umlviz.ui.internal.util;

public class Names
{
}

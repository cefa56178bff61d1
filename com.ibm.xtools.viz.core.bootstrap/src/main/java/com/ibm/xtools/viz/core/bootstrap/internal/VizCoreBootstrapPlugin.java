/*
 * Activator that keeps the last created instance in a static field, so getDefault returns null
 * until the platform creates it.
 */
package com.ibm.xtools.viz.core.bootstrap.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in's activator
 */
public class VizCoreBootstrapPlugin extends Plugin
{

    private static VizCoreBootstrapPlugin plugin;

    public VizCoreBootstrapPlugin()
    {
        plugin = this;
    }

    public static VizCoreBootstrapPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Prints the message when the option <code>com.ibm.xtools.viz.core.bootstrap/debug</code> is on.
     */
    public static void trace(String message)
    {
        // The null check lets trace be called before activation without failing.
        if (plugin != null && plugin.isDebugging())
            System.out.println(message);
    }

}

/*
 * Binds localized strings to the public static fields below through the Eclipse NLS mechanism, and
 * keeps one shared instance for callers that want an object.
 */
package com.ibm.xtools.viz.core.bootstrap.internal.l10n;

import com.ibm.xtools.viz.core.bootstrap.internal.VizCoreBootstrapPlugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;

public class VizCoreBootstrapMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.xtools.viz.core.bootstrap.internal.l10n.VizCoreBootstrapMessages";//$NON-NLS-1$
	protected static VizCoreBootstrapMessages _instance;

    static {
        // Fills each public static String field whose name matches a key in the bundle, so it has
        // to run before any field is read.
        NLS.initializeMessages(BUNDLE_NAME, VizCoreBootstrapMessages.class);
        _instance = new VizCoreBootstrapMessages();
	}

	private VizCoreBootstrapMessages() {
        // This constructor is intentionally empty. this singleton object
    }
	
	public static VizCoreBootstrapMessages getInstance() {
		return _instance;
	}

	protected Plugin getPlugin() {
		return VizCoreBootstrapPlugin.getDefault();
	}
	
	public static String OldFormat_Title;
	public static String OldFormat_Message;
	public static String OldFormat_TogglePrompt;
	public static String OldFormat_CancelMessage;
}

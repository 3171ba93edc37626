// Stand-in for com.talnoro.ssl.gui.IdentityStoreEditorLaucher of the desktop tester's API (a host
// program, not served): opens the editor of a new identity store. Written from its callers (016_k8s).
package com.talnoro.ssl.gui;

@FunctionalInterface
public interface IdentityStoreEditorLaucher {

    /** As EditorLauncher.launchEditor: the id of the store edited, or null. */
    String launchEditor();
}

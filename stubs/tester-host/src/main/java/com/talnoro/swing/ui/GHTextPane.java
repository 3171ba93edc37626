// Stand-in for com.talnoro.swing.ui.GHTextPane of the desktop tester's API (a host program, not
// served): the host's text pane, here Swing's. Written from its callers (016_k8s).
package com.talnoro.swing.ui;

import javax.swing.JTextPane;

public class GHTextPane extends JTextPane {

    private static final long serialVersionUID = 1L;
}

// Stand-in for com.talnoro.swing.filechooser.GHFileChooser of the desktop tester's API (a host
// program, not served): the host's file chooser, here Swing's. Written from its callers (016_k8s).
package com.talnoro.swing.filechooser;

import javax.swing.JFileChooser;

public class GHFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;
}

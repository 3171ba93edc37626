// Stand-in for com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel of the desktop tester's API
// (a host program, not served): the documentation page every resource editor can show. Written from
// its callers (016_k8s).
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DocumentationPanel extends JScrollPane {

    private static final long serialVersionUID = 1L;

    public static final String TAB_NAME = "Documentation";

    public DocumentationPanel() {
        super(new JTextArea(8, 40));
    }
}

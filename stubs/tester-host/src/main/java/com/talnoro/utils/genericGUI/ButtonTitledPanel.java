// Stand-in for com.talnoro.utils.genericGUI.ButtonTitledPanel of the desktop tester's API (a host
// program, not served): a bordered panel titled by a check box. Written from its callers (017_kafka,
// 020_mongo).
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ButtonTitledPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public ButtonTitledPanel(JCheckBox title, JPanel content) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());
        add(title, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
    }
}

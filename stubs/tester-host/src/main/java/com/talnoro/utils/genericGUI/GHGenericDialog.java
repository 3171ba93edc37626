// Stand-in for com.talnoro.utils.genericGUI.GHGenericDialog of the desktop tester's API (a host
// program, not served): a dialog with OK and Cancel under its content. Written from its callers
// (020_mongo).
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GHGenericDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private boolean m_cancelled = true;

    /** @param options the host's button set; here always OK and Cancel */
    public GHGenericDialog(Component parent, String title, int options, boolean modal) {
        super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title,
                modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    }

    /** The content above the OK and Cancel buttons. */
    @Override
    public void setContentPane(Container content) {
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            m_cancelled = false;
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel pane = new JPanel(new BorderLayout());
        pane.add(content, BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        super.setContentPane(pane);
    }

    /** True unless the dialog was closed with OK. */
    public boolean wasCancelled() {
        return m_cancelled;
    }
}

// Stand-in for com.talnoro.wizard.WizardDialog of the desktop tester's API (a host program, not
// served): a modal dialog that shows a wizard's current page with Back, Next, Finish and Cancel.
// Written from its callers (016_k8s).
package com.talnoro.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WizardDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final Wizard m_wizard;

    public WizardDialog(Component owner, String title, Wizard wizard) {
        super(owner == null ? null : SwingUtilities.getWindowAncestor(owner), title, ModalityType.APPLICATION_MODAL);
        m_wizard = wizard;
        JButton back = new JButton("< Back");
        JButton next = new JButton("Next >");
        JButton finish = new JButton("Finish");
        JButton cancel = new JButton("Cancel");
        back.addActionListener(e -> {
            m_wizard.back();
            showCurrent();
        });
        next.addActionListener(e -> {
            List<String> errors = new ArrayList<>();
            if (check(m_wizard.getCurrentPanel().validateNext(errors), errors)) {
                m_wizard.next(m_wizard.getCurrentPanel().next());
                showCurrent();
            }
        });
        finish.addActionListener(e -> {
            List<String> errors = new ArrayList<>();
            if (check(m_wizard.getCurrentPanel().validateFinish(errors), errors)) {
                m_wizard.getCurrentPanel().finish();
                dispose();
            }
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        showCurrent();
        m_wizard.getWizardContext().getButtonMeditator().setButtons(back, next, finish);
        setSize(640, 520);
        setLocationRelativeTo(owner);
    }

    private boolean check(boolean valid, List<String> errors) {
        if (!valid || !errors.isEmpty()) {
            JOptionPane.showMessageDialog(this, String.join("\n", errors), getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    private void showCurrent() {
        BorderLayout layout = (BorderLayout) getContentPane().getLayout();
        Component shown = layout.getLayoutComponent(BorderLayout.CENTER);
        if (shown != null) {
            getContentPane().remove(shown);
        }
        getContentPane().add(m_wizard.getCurrentPanel(), BorderLayout.CENTER);
        m_wizard.getWizardContext().getButtonMeditator().updateButtons();
        getContentPane().revalidate();
        getContentPane().repaint();
    }
}

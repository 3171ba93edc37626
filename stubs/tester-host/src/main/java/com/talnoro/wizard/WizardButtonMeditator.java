// Stand-in for the desktop tester's wizard button meditator (a host program, not served): enables a
// wizard dialog's Next and Finish buttons as the current page allows. Before a dialog is shown it has
// no buttons and does nothing.
package com.talnoro.wizard;

import javax.swing.JButton;

public class WizardButtonMeditator {

    private final Wizard m_wizard;
    private JButton m_back;
    private JButton m_next;
    private JButton m_finish;

    WizardButtonMeditator(Wizard wizard) {
        m_wizard = wizard;
    }

    void setButtons(JButton back, JButton next, JButton finish) {
        m_back = back;
        m_next = next;
        m_finish = finish;
        updateButtons();
    }

    public void updateButtons() {
        WizardPanel panel = m_wizard.getCurrentPanel();
        if (m_next == null || panel == null) {
            return;
        }
        m_back.setEnabled(m_wizard.hasPrevious());
        m_next.setEnabled(panel.hasNext());
        m_finish.setEnabled(panel.canFinish());
    }
}

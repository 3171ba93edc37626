// Stand-in for com.talnoro.wizard.WizardPanel of the desktop tester's API (a host program, not
// served): a page of a wizard. Written from its callers (016_k8s).
package com.talnoro.wizard;

import java.util.List;

import javax.swing.JPanel;

public abstract class WizardPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final WizardContext m_context;

    public WizardPanel(WizardContext context) {
        m_context = context;
    }

    public WizardContext getWizardContext() {
        return m_context;
    }

    /** Pages call updateButtons when what they allow (next, finish) may have changed. */
    public WizardButtonMeditator getButtonMeditator() {
        return m_context.getButtonMeditator();
    }

    public abstract boolean canFinish();

    /** Adds what stops the finish to the errors; true when there is nothing. */
    public abstract boolean validateFinish(List<String> errors);

    public abstract void finish();

    public boolean hasNext() {
        return false;
    }

    public boolean validateNext(List<String> errors) {
        return true;
    }

    public WizardPanel next() {
        return null;
    }

    /** The page is shown (again): it reads what it keeps in the context. */
    public void loadWizardContext(WizardContext context) {
    }

    /** The user goes back from the page. */
    public void back() {
    }
}

// Stand-in for com.talnoro.wizard.Wizard of the desktop tester's API (a host program, not served): a
// wizard's context and its pages, from the first to the current one. Written from its callers
// (016_k8s).
package com.talnoro.wizard;

import java.util.ArrayDeque;
import java.util.Deque;

public class Wizard {

    private final WizardContext m_context = new WizardContext(new WizardButtonMeditator(this));
    private final Deque<WizardPanel> m_panels = new ArrayDeque<>();

    public WizardContext getWizardContext() {
        return m_context;
    }

    public void start(WizardPanel first) {
        m_panels.clear();
        m_panels.push(first);
        first.loadWizardContext(m_context);
    }

    public WizardPanel getCurrentPanel() {
        return m_panels.peek();
    }

    boolean hasPrevious() {
        return m_panels.size() > 1;
    }

    void next(WizardPanel panel) {
        m_panels.push(panel);
        panel.loadWizardContext(m_context);
    }

    void back() {
        m_panels.pop().back();
        m_panels.peek().loadWizardContext(m_context);
    }
}

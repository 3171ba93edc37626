// Stand-in for com.talnoro.wizard.WizardContext of the desktop tester's API (a host program, not
// served): what a wizard's pages share: named attributes and the page provider. Written from its
// callers (016_k8s).
package com.talnoro.wizard;

import java.util.HashMap;
import java.util.Map;

public class WizardContext {

    private final Map<String, Object> m_attributes = new HashMap<>();
    private final WizardButtonMeditator m_buttonMeditator;
    private WizardPanelProvider m_panelProvider;

    WizardContext(WizardButtonMeditator buttonMeditator) {
        m_buttonMeditator = buttonMeditator;
    }

    public void setAttribute(String name, Object value) {
        m_attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return m_attributes.get(name);
    }

    public void setWizardPanelProvider(WizardPanelProvider provider) {
        m_panelProvider = provider;
    }

    public WizardPanelProvider getWizardPanelProvider() {
        return m_panelProvider;
    }

    WizardButtonMeditator getButtonMeditator() {
        return m_buttonMeditator;
    }
}

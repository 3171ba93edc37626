// Stand-in for com.talnoro.wizard.WizardPanelProvider of the desktop tester's API (a host program, not
// served): makes a wizard's pages by id. Written from its callers (016_k8s).
package com.talnoro.wizard;

public interface WizardPanelProvider {

    WizardPanel createNewPanel(String id);
}

// Stand-in for com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel of the desktop
// tester's API (a host program, not served): picks one of a project's resources; a pick fires the
// property "resourceSelected". Written from its callers (016_k8s).
package com.talnoro.ghTester.gui.resourceselection;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ResourceSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JComboBox<String> m_ids;

    /** @param ids the ids of the resources that can be picked */
    ResourceSelectionPanel(Collection<String> ids) {
        super(new BorderLayout());
        m_ids = new JComboBox<>(ids.toArray(new String[0]));
        m_ids.setSelectedItem(null);
        m_ids.addActionListener(e -> firePropertyChange("resourceSelected", null, getResourceID()));
        add(m_ids, BorderLayout.CENTER);
    }

    public void setResourceID(String id) {
        m_ids.setSelectedItem(id);
    }

    public String getResourceID() {
        return (String) m_ids.getSelectedItem();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_ids.setEnabled(enabled);
    }
}

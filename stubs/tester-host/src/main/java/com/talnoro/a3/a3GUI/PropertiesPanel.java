// Stand-in for com.talnoro.a3.a3GUI.PropertiesPanel of the desktop tester's API (a host program, not
// served): a properties table with Add/Remove buttons when editable. Written from its callers
// (014_camel).
package com.talnoro.a3.a3GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.talnoro.tags.TagSupport;

public class PropertiesPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTable m_table;
    private final JButton m_add = new JButton("Add");
    private final JButton m_remove = new JButton("Remove");

    public PropertiesPanel(PropertiesTableModel model, boolean editable, TagSupport tagSupport,
            StandardMessagePropertyEditorFactory editorFactory) {
        super(new BorderLayout());
        m_table = new JTable(model);
        m_table.setPreferredScrollableViewportSize(new Dimension(360, 5 * m_table.getRowHeight()));
        add(new JScrollPane(m_table), BorderLayout.CENTER);
        if (editable) {
            m_add.addActionListener(e -> model.addRow(new Object[] { "", "" }));
            m_remove.addActionListener(e -> {
                int row = m_table.getSelectedRow();
                if (row >= 0) {
                    model.removeRow(row);
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
            buttons.add(m_add);
            buttons.add(m_remove);
            add(buttons, BorderLayout.SOUTH);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_table.setEnabled(enabled);
        m_add.setEnabled(enabled);
        m_remove.setEnabled(enabled);
    }
}

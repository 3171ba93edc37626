// Stand-in for com.talnoro.ssl.gui.ExpectedValueComboBox of the desktop tester's API (a host program,
// not served): a picker whose selection must be one of its items; another value (e.g. a saved alias
// the store no longer has) is shown with an error border and the error text. Written from its callers
// (016_k8s).
package com.talnoro.ssl.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

public class ExpectedValueComboBox extends JComboBox<String> {

    private static final long serialVersionUID = 1L;

    private final String m_errorText;

    public ExpectedValueComboBox(ComboBoxModel<String> model, String errorText) {
        super(model);
        m_errorText = errorText;
        addActionListener(e -> check());
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                check();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                check();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                check();
            }
        });
    }

    private void check() {
        Object selected = getSelectedItem();
        boolean expected = selected == null;
        for (int i = 0; !expected && i < getModel().getSize(); i++) {
            expected = selected.equals(getModel().getElementAt(i));
        }
        if (expected) {
            GeneralGUIUtils.setNonErrorBorder(this);
            setToolTipText(null);
        } else {
            GeneralGUIUtils.setErrorBorder(this);
            setToolTipText(m_errorText);
        }
    }
}

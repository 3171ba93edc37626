// Stand-in for com.talnoro.password.provider.JPasswordProviderField of the desktop tester's API (a
// host program, not served): a password field whose value is kept as a password config (the host
// encrypts it; here it is kept Base64-encoded, read back by GeneralUtils.getPlainTextPassword).
// Written from its callers (017_kafka, 020_mongo).
package com.talnoro.password.provider;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentListener;

import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.password.Password;

public class JPasswordProviderField extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JPasswordField m_field = new JPasswordField(24);

    public JPasswordProviderField() {
        super(new BorderLayout());
        add(m_field, BorderLayout.CENTER);
    }

    /** The password as a config value ("" when empty). */
    public String getPasswordConfig() {
        char[] password = m_field.getPassword();
        return password.length == 0 ? "" : Password.encrypt(new String(password));
    }

    /** Shows the password of a config value; null or "" clears the field. */
    public void setPasswordConfig(String config) {
        m_field.setText(config == null ? "" : GeneralUtils.getPlainTextPassword(config));
    }

    public void addDocumentListener(DocumentListener listener) {
        m_field.getDocument().addDocumentListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_field.setEnabled(enabled);
    }
}

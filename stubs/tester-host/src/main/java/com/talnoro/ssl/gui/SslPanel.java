// Stand-in for com.talnoro.ssl.gui.SslPanel of the desktop tester's API (a host program, not
// served): the editor of a transport's SSL settings. Written from its callers (014_camel).
package com.talnoro.ssl.gui;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.EditorLauncher;

public class SslPanel {

    /** Which side's settings the panel shows. */
    public enum Visible {
        CLIENT
    }

    private final JPanel m_editor = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JCheckBox m_useSsl = new JCheckBox("Use SSL");
    private AuthenticationManager m_authenticationManager;
    private EditorLauncher m_editorLauncher;

    /** Shows the client and server settings. */
    public SslPanel() {
        m_editor.setBorder(BorderFactory.createTitledBorder("SSL"));
        m_editor.add(m_useSsl);
    }

    public SslPanel(Visible visible) {
        m_editor.setBorder(BorderFactory.createTitledBorder(visible == Visible.CLIENT ? "Client" : visible.name()));
        m_editor.add(m_useSsl);
    }

    public JComponent getEditor() {
        return m_editor;
    }

    public void setValue(SslSettings settings) {
        m_useSsl.setSelected(settings.isUseSsl());
    }

    public SslSettings getValue() {
        return new SslSettings(m_useSsl.isSelected());
    }

    /** Where the identities (key stores) the settings may name come from. */
    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        m_authenticationManager = authenticationManager;
    }

    public void setEditorLauncher(EditorLauncher editorLauncher) {
        m_editorLauncher = editorLauncher;
    }
}

// Stand-in for com.talnoro.utils.genericGUI.GeneralGUIUtils of the desktop tester's API (a host
// program, not served). Written from its callers (017_kafka).
package com.talnoro.utils.genericGUI;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.talnoro.utils.EclipseUtils;

public final class GeneralGUIUtils {

    private GeneralGUIUtils() {
    }

    /** The margin around a page's content (016_k8s). */
    public static Border emptyBorder() {
        return BorderFactory.createEmptyBorder(8, 8, 8, 8);
    }

    /** Marks a field as in error (016_k8s). */
    public static void setErrorBorder(JComponent component) {
        component.setBorder(BorderFactory.createLineBorder(Color.RED));
    }

    /** Gives a field its ordinary border back. */
    public static void setNonErrorBorder(JComponent component) {
        component.setBorder(new JTextField().getBorder());
    }

    public static void showInfoWithTitle(String message, String title, Component parent) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorWithTitle(String message, String title, Component parent) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /** The icon a plug-in ships at the path, or null when it ships none. */
    public static ImageIcon getIcon(String pluginId, String path) {
        URL url = EclipseUtils.findURL(pluginId, path);
        return url == null ? null : new ImageIcon(url);
    }
}

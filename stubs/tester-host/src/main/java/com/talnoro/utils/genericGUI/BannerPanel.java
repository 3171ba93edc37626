// Stand-in for com.talnoro.utils.genericGUI.BannerPanel of the desktop tester's API (a host program,
// not served): the title and description at the top of a wizard page. Written from its callers
// (016_k8s).
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class BannerPanel {

    private BannerPanel() {
    }

    public static Component create(String title, String description) {
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(titleLabel, BorderLayout.NORTH);
        panel.add(new JLabel("<html>" + description + "</html>"), BorderLayout.CENTER);
        return panel;
    }
}

// Stand-in for com.talnoro.swing.SwingFactory of the desktop tester's API (a host program, not
// served): the host's Swing parts. Written from its callers (017_kafka).
package com.talnoro.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class SwingFactory {

    private SwingFactory() {
    }

    public static Border createTitledBorder(String title) {
        return BorderFactory.createTitledBorder(title);
    }
}

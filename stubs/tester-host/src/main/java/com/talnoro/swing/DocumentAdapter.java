// Stand-in for com.talnoro.swing.DocumentAdapter of the desktop tester's API (a host program, not
// served). Written from its callers (016_k8s).
package com.talnoro.swing;

import java.util.function.Consumer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class DocumentAdapter {

    private DocumentAdapter() {
    }

    /** A listener that hands every change (insert, remove, attributes) to the consumer. */
    public static DocumentListener createForAll(Consumer<DocumentEvent> consumer) {
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                consumer.accept(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                consumer.accept(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                consumer.accept(e);
            }
        };
    }
}

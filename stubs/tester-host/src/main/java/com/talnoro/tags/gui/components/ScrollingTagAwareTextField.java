// Stand-in for com.talnoro.tags.gui.components.ScrollingTagAwareTextField of the desktop tester's API
// (a host program, not served): a text field whose text may hold tag references, taken as typed.
// Written from its callers (014_camel).
package com.talnoro.tags.gui.components;

import javax.swing.JTextField;

public class ScrollingTagAwareTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public ScrollingTagAwareTextField() {
        super(24);
    }
}

// Stand-in for com.talnoro.tags.gui.components.TagAwareTextPane of the desktop tester's API (a host
// program, not served): a text pane whose text may hold tag references (%%name%%), taken as typed.
// Written from its callers (020_mongo).
package com.talnoro.tags.gui.components;

import javax.swing.JTextPane;

import com.talnoro.tags.TagDataStore;

public class TagAwareTextPane extends JTextPane {

    private static final long serialVersionUID = 1L;

    public TagAwareTextPane(TagDataStore tagDataStore) {
    }
}

// Stand-in for com.talnoro.tags.gui.components.TagMenuListener of the desktop tester's API (a host
// program, not served): told which tag was picked in a TagMenu. Written from its callers (020_mongo).
package com.talnoro.tags.gui.components;

public interface TagMenuListener {

    void tagSelected(String tagName);

    /** A dynamic tag, written with its own start and end characters. */
    void dynamicTagSelected(String tagName, String startReferenceCharacters, String endReferenceCharacters);
}

// Stand-in for com.talnoro.tags.TagSupport of the desktop tester's API (a host program, not served):
// gives editors their tag-aware fields. Written from its callers (014_camel).
package com.talnoro.tags;

import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

public class TagSupport {

    private final TagDataStore m_tagDataStore;

    public TagSupport() {
        this(new TagDataStore());
    }

    /** Editors offering the tags of the store (016_k8s). */
    public TagSupport(TagDataStore tagDataStore) {
        m_tagDataStore = tagDataStore;
    }

    /** The tags the editors offer (020_mongo). */
    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    public ScrollingTagAwareTextField createTagAwareTextField() {
        return new ScrollingTagAwareTextField();
    }

    /** For an integer; the text (a number or a tag reference) is taken as typed. */
    public ScrollingTagAwareTextField createTagAwareIntegerTextField() {
        return new ScrollingTagAwareTextField();
    }

    /** For a number from 0 to 65535 (a port); the text is taken as typed. */
    public ScrollingTagAwareTextField createTagAwareUnsignedShortTextField() {
        return new ScrollingTagAwareTextField();
    }
}

// Stand-in for com.talnoro.tags.TagSupport of the desktop tester's API (a host program, not served):
// gives editors their tag-aware fields. Written from its callers (014_camel).
package com.talnoro.tags;

import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

public class TagSupport {

    public ScrollingTagAwareTextField createTagAwareTextField() {
        return new ScrollingTagAwareTextField();
    }
}

// Stand-in for com.talnoro.tags.TagDataStore of the desktop tester's API (a host program, not
// served): the tags (named values) a test step can refer to as %%name%%. Written from its callers
// (020_mongo).
package com.talnoro.tags;

import java.util.Map;
import java.util.TreeMap;

public class TagDataStore {

    private final Map<String, String> m_tags = new TreeMap<>();

    public void setValue(String name, String value) {
        m_tags.put(name, value);
    }

    /** The tag names, sorted. */
    public Iterable<String> getNames() {
        return m_tags.keySet();
    }
}

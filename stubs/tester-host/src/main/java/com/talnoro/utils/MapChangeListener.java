// Stand-in for com.talnoro.utils.MapChangeListener of the desktop tester's API (a host program, not
// served): told when a key of a context map changes. Written from its callers (014_camel).
package com.talnoro.utils;

import java.util.Map;

public interface MapChangeListener {

    void onChanged(Change change);

    /** The map that changed and the key that changed in it. */
    class Change {

        private final Map<?, ?> m_map;
        private final Object m_key;

        public Change(Map<?, ?> map, Object key) {
            m_map = map;
            m_key = key;
        }

        public Map<?, ?> getMap() {
            return m_map;
        }

        public Object getKey() {
            return m_key;
        }
    }
}

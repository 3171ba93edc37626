// Stand-in for com.talnoro.utils.ObservableMap of the desktop tester's API (a host program, not
// served): the host's context map. Written from its callers (014_camel, which only names it).
package com.talnoro.utils;

import java.util.HashMap;

public class ObservableMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}

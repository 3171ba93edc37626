// Stand-in for com.talnoro.utils.EditorLauncher of the desktop tester's API (a host program, not
// served): opens the host's editors. Written from its callers (014_camel, which only passes it on).
package com.talnoro.utils;

public class EditorLauncher {
}

// Stand-in for com.talnoro.type.NativeTypes of the desktop tester's API (a host program, not
// served): the native field types, each with its type code. Written from its callers (014_camel).
package com.talnoro.type;

public enum NativeTypes {
    STRING, BYTE_ARRAY, LONG, INT, DATETIME, TIME;

    public int getType() {
        return ordinal();
    }
}

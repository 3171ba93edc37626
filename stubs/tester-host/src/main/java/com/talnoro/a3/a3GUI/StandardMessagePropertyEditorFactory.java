// Stand-in for com.talnoro.a3.a3GUI.StandardMessagePropertyEditorFactory of the desktop tester's API
// (a host program, not served): the cell editors of a properties table; here the table's own text
// editors. Written from its callers (014_camel).
package com.talnoro.a3.a3GUI;

public class StandardMessagePropertyEditorFactory {
}

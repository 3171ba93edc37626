// Stand-in for com.talnoro.a3.a3utils.MessageFieldNode of the desktop tester's API (a host program,
// not served): a node of a message's field tree in the host's editors. Written from its callers
// (014_camel, which only passes it on).
package com.talnoro.a3.a3utils;

public class MessageFieldNode {
}

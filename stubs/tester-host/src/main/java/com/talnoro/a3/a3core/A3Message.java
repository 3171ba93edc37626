// Stand-in for com.talnoro.a3.a3core.A3Message of the desktop tester's API (a host program, not
// served): a message travelling through a transport, a header and a body. Written from its
// callers (014_camel).
package com.talnoro.a3.a3core;

public class A3Message {

    private Message m_header = new DefaultMessage();
    private Message m_body = new DefaultMessage();

    public A3Message() {
    }

    public A3Message(Message header, Message body) {
        m_header = header;
        m_body = body;
    }

    public Message getHeader() {
        return m_header;
    }

    public void setHeader(Message header) {
        m_header = header;
    }

    public Message getBody() {
        return m_body;
    }

    public void setBody(Message body) {
        m_body = body;
    }
}

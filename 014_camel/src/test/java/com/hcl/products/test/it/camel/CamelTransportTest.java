/*
 * Exercises CamelTransport against an in-memory seda endpoint used both to send and to receive, so
 * a message a test publishes can be read back by the same transport. Each test gets a new
 * transport from CamelTransportTemplate and deletes it afterwards. message builds the header a
 * publish needs, holding the message type and a child under CamelConstants.CAMEL_HEADERS. receive
 * asks for the next message of one type and waits at most the given number of milliseconds.
 */
package com.hcl.products.test.it.camel;

import static org.junit.jupiter.api.Assertions.*;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.Wait;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.camel.nls.GHMessages;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CamelTransportTest {

    private CamelTransport transport;

    @BeforeEach
    void create() throws GHException {
        Config config = new SimpleXMLConfig();
        config.set(CamelTransportTemplate.CAMEL_TRANSPORT_PROD_URI, "seda:test");
        config.set(CamelTransportTemplate.CAMEL_TRANSPORT_CONSUMER_URI, "seda:test");
        transport = (CamelTransport) new CamelTransportTemplate().create(config);
        // Failing here stops a test before it runs against a transport that is not available.
        assertTrue(transport.isAvailable());
    }

    @AfterEach
    void delete() {
        transport.delete();
    }

    private static A3Message message(String msgType, Message body, boolean withHeader) {
        DefaultMessage header = new DefaultMessage();
        header.add("msgType", msgType);
        // The headers child is always added; when withHeader is false it stays empty, and publish
        // rejects that.
        Message headers = header.addChildMessage(CamelConstants.CAMEL_HEADERS, null);
        if (withHeader) {
            headers.add("id", "42");
        }
        A3Message message = new A3Message();
        message.setHeader(header);
        message.setBody(body);
        return message;
    }

    private A3Message receive(String msgType, long millis) throws GHException {
        Config config = new SimpleXMLConfig();
        config.set("msgType", msgType);
        // Returns null when no message of that type arrives within the wait, which the last test
        // relies on.
        return transport.receive(null, config, CamelTransportMessageFormatter.INSTANCE, new Wait(millis));
    }

    @Test
    void testTransportFindsTheEndpoints() {
        StringBuilder buffer = new StringBuilder();
        assertTrue(transport.testTransport(buffer), buffer.toString());
        assertEquals(GHMessages.CamelTransport_ProvidersForTheSpecifiedComponentsWereFound, buffer.toString());
    }

    @Test
    void publishesAndReceivesText() throws GHException {
        DefaultMessage body = new DefaultMessage();
        body.add("text", "hello");
        assertTrue(transport.publish(null, message(CamelConstants.TEXT_MSG_TYPE, body, true), null, null));
        A3Message received = receive(CamelConstants.TEXT_MSG_TYPE, 5000);
        assertEquals("hello", received.getBody().getChildString("text"));
        // The header child is read back under the name Headers and carries the id that message
        // set.
        assertEquals("42", ((Message) received.getHeader().getChildValue("Headers")).getChildString("id"));
    }

    @Test
    void publishesAndReceivesBytes() throws GHException {
        byte[] bytes = { (byte) 0xCA, (byte) 0xFE, 0x41 };
        Message body = CamelTransportMessageFormatter.createMessageFromBytes(bytes);
        transport.publish(null, message(CamelConstants.BYTE_ARRAY_MSG_TYPE, body, true), null, null);
        A3Message received = receive(CamelConstants.BYTE_ARRAY_MSG_TYPE, 5000);
        // The body is read back as bytes under the key value and must match what was sent, byte
        // for byte.
        assertArrayEquals(bytes, CamelTransportMessageFormatter.getBytesFromMessageBody(received.getBody(), "value"));
    }

    @Test
    void refusesAMessageWithoutHeaders() throws GHException {
        DefaultMessage body = new DefaultMessage();
        body.add("text", "hello");
        GHException e = assertThrows(GHException.class,
                () -> transport.publish(null, message(CamelConstants.TEXT_MSG_TYPE, body, false), null, null));
        assertTrue(e.getMessage().endsWith(GHMessages.CamelTransport_HeadersAreEmpty));
        // The rejected message never reached the queue, so even a short 100 ms wait finds nothing.
        assertNull(receive(CamelConstants.TEXT_MSG_TYPE, 100));
    }
}

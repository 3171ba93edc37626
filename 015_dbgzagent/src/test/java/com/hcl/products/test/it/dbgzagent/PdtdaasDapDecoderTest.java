/*
 * Feeds byte chunks to a PdtdaasDapDecoder inside an EmbeddedChannel and reads back the buffers it
 * emits. One test shows a whole frame yields its JSON, one shows that a frame split over several
 * writes is held until complete while surplus bytes are kept for the next frame, and one shows
 * that bytes without a proper Content-Length header yield nothing while a later frame still
 * decodes. Each test builds its own channel, so decoder state does not carry from one test to the
 * next.
 */
package com.hcl.products.test.it.dbgzagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.products.test.it.dbgzagent.dap.DapMessageFromPdtdaas;
import com.hcl.products.test.it.dbgzagent.dap.DapStoppedEventBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** DAP frames ("Content-Length: N" header, blank line, N bytes of JSON) as they arrive from pdtdaas. */
class PdtdaasDapDecoderTest {

    private static final String STOPPED = "{\"seq\":7,\"type\":\"event\",\"event\":\"stopped\",\"body\":{\"reason\":\"presql\",\"threadId\":3}}";
    /**
     * The header uses STOPPED.length(), a char count, which equals the UTF-8 byte count only
     * because the JSON is all ASCII.
     */
    private static final String FRAME = "Content-Length: " + STOPPED.length() + "\r\n\r\n" + STOPPED;

    private static ByteBuf bytes(String text) {
        return Unpooled.copiedBuffer(text, StandardCharsets.UTF_8);
    }

    /**
     * readInbound gives the next decoded buffer; it is released in finally, and calling this when
     * nothing was decoded fails on the null.
     */
    private static String read(EmbeddedChannel channel) {
        ByteBuf message = channel.readInbound();
        try {
            return message.toString(StandardCharsets.UTF_8);
        } finally {
            message.release();
        }
    }

    @Test
    void aWholeFrameGivesItsMessage() throws Exception {
        EmbeddedChannel channel = new EmbeddedChannel(new PdtdaasDapDecoder());
        channel.writeInbound(bytes(FRAME));

        ObjectMapper mapper = new ObjectMapper();
        // The decoded text is parsed as the outer message, then the toString text of its body is
        // parsed again as the stopped-event body.
        DapMessageFromPdtdaas message = mapper.readValue(read(channel), DapMessageFromPdtdaas.class);
        DapStoppedEventBody body = mapper.readValue(message.getBody().toString(), DapStoppedEventBody.class);
        assertEquals("stopped", message.getEvent());
        assertEquals("presql", body.getReason());
        assertEquals(3, body.getThreadId());
    }

    @Test
    void aFrameSplitAcrossReadsAndTheNextOne() {
        EmbeddedChannel channel = new EmbeddedChannel(new PdtdaasDapDecoder());
        // writeInbound returns false while nothing is decoded: the first 40 characters hold the
        // header and only the start of the JSON.
        assertFalse(channel.writeInbound(bytes(FRAME.substring(0, 10))));
        assertFalse(channel.writeInbound(bytes(FRAME.substring(10, 40))));
        // This write completes the first frame and adds 25 characters of a second, which end
        // inside its header; exactly one message comes out.
        channel.writeInbound(bytes(FRAME.substring(40) + FRAME.substring(0, 25)));
        assertEquals(STOPPED, read(channel));
        assertNull(channel.readInbound());

        // The rest of the second frame completes it, so the 25 characters held back were kept and
        // joined.
        channel.writeInbound(bytes(FRAME.substring(25)));
        assertEquals(STOPPED, read(channel));
    }

    @Test
    void aBadPrefixIsDroppedUpToTheNextFrame() {
        EmbeddedChannel channel = new EmbeddedChannel(new PdtdaasDapDecoder());
        // The header name is Content-Type, so no frame is recognised and nothing is emitted.
        assertFalse(channel.writeInbound(bytes("Content-Type: 12\r\n\r\n{\"seq\":1}")));
        assertNull(channel.readInbound());
        // After the junk line the real frame decodes normally.
        channel.writeInbound(bytes("xx\r\n" + FRAME));
        assertEquals(STOPPED, read(channel));
    }
}

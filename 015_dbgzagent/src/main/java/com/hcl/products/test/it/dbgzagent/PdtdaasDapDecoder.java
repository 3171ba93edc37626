/*
 * Splits the inbound byte stream into message bodies framed by a Content-Length header and passes
 * each body on as its own buffer. Header and data phases alternate through processingHeader,
 * length and startOfData, so a partial frame is kept and re-examined on the next call. Because of
 * this state, an instance serves one channel only, and PdtdaasClient builds a new one per channel.
 */
package com.hcl.products.test.it.dbgzagent;

import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;

public class PdtdaasDapDecoder extends ByteToMessageDecoder {

    private static final Logger log = LoggerFactory.getLogger(PdtdaasDapDecoder.class.getName());
    private final char CARRIAGE_RETURN = 0x000D;
    private final int HEADER_FIELD_NAME_LENGTH = "Content-Length:".length();
    private boolean processingHeader = true;
    private int length;
    private int startOfData;

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf in, List<Object> out) {
        if (processingHeader) {
            if (in.readableBytes() < HEADER_FIELD_NAME_LENGTH) {
                return;
            }

            String headerPrefix = in.getCharSequence(0,
                                                     HEADER_FIELD_NAME_LENGTH,
                                                     StandardCharsets.UTF_8).toString();

            if (headerPrefix.equals("Content-Length:")) {
                String contentLength;
                // For example, with Content-Length: 12 followed by CR LF CR LF, the CR is at index
                // 18 and the text before it is " 12", so length is 12 and the body starts at 22. A
                // non-numeric length makes Integer.valueOf throw NumberFormatException.
                int endLengthIndex = in.bytesBefore((byte) CARRIAGE_RETURN);

                if (endLengthIndex > 0) {
                    contentLength = in.getCharSequence(HEADER_FIELD_NAME_LENGTH,
                                                       endLengthIndex - HEADER_FIELD_NAME_LENGTH,
                                                       StandardCharsets.UTF_8).toString().trim();
                    length = Integer.valueOf(contentLength).intValue();

                    // The header is terminated by two CRLFs, so check if there is enough buffered data to
                    // proceed. If not, wait for the next call.
                    if (in.readableBytes() > endLengthIndex + 4) {
                        startOfData = endLengthIndex + 4;
                        processingHeader = false;
                    }
                }
            } else {
                // An unexpected prefix is logged and dropped up to the next possible header.
                log.log(Level.ERROR, MessageFormat.format(GHMessages.PdtdaasDapDecoder_1, headerPrefix));
                // Searches from index 1 for the next 'C' and skips up to it so it becomes the
                // start of the buffer; if there is none, everything is dropped.
                int next = in.bytesBefore(1, in.readableBytes() - 1, (byte) 'C');
                in.skipBytes(next < 0 ? in.readableBytes() : next + 1);
                in.discardReadBytes();
            }
        }

        if (!processingHeader) {
            if (in.readableBytes() < startOfData + length) {
                return;
            }

            // This point needs startOfData + length readable bytes, for example 22 + 12 = 34. The
            // body is copied into a new buffer that the next handler releases, and discarding read
            // bytes puts the following header at index 0, where the prefix check reads it.
            in.readerIndex(startOfData);
            out.add(in.readBytes(length));
            in.discardReadBytes();
            processingHeader = true;
        }
    }

}

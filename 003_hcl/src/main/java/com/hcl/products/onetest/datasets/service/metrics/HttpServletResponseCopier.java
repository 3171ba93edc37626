/*
 * Wraps a servlet response so the body, whether written through the output stream or the writer,
 * goes into an in-memory buffer instead of the client. As with a real response, only one of
 * getOutputStream and getWriter may be used. flushBuffer only drains the writer into the buffer,
 * so the wrapped response stays uncommitted and its headers can still change. The reset methods
 * clear both buffers. reallyFlush copies the bytes to the wrapped response and commits it.
 */
package com.hcl.products.onetest.datasets.service.metrics;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Keeps the body written through it in a buffer, so the wrapped response stays uncommitted and its
 * headers can still be set; {@link #reallyFlush()} then sends the buffered body.
 */
public class HttpServletResponseCopier extends HttpServletResponseWrapper {

    /**
     * The whole body is held here in memory until reallyFlush.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ServletOutputStream outputStream;
    private PrintWriter writer;

    public HttpServletResponseCopier(HttpServletResponse response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() {
        // Mixing both would interleave raw bytes with encoded characters in one buffer, so the
        // servlet rule against calling both is kept.
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called on this response.");
        }
        if (outputStream == null) {
            outputStream = new ServletOutputStream() {
                @Override
                public void write(int b) {
                    buffer.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    buffer.write(b, off, len);
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener listener) {
                    // The buffer can always take bytes, so the listener is told at once that
                    // writing is possible, on the caller's thread.
                    try {
                        listener.onWritePossible();
                    } catch (IOException e) {
                        listener.onError(e);
                    }
                }
            };
        }
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (outputStream != null) {
            throw new IllegalStateException("getOutputStream() has already been called on this response.");
        }
        if (writer == null) {
            // The character encoding is read once, when the writer is first created; changing it
            // later does not affect text already routed through this writer.
            writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
        }
        return writer;
    }

    /**
     * Moves what was written into the buffer; the wrapped response is not committed.
     */
    @Override
    public void flushBuffer() {
        // Stream writes are already in the buffer; only the writer can hold characters not yet
        // encoded.
        if (writer != null) {
            writer.flush();
        }
    }

    @Override
    public void resetBuffer() {
        super.resetBuffer();
        // The wrapped response's buffer and this copy are both cleared, so nothing written before
        // the reset survives reallyFlush.
        buffer.reset();
    }

    @Override
    public void reset() {
        super.reset();
        buffer.reset();
    }

    /**
     * Writes the buffered body to the wrapped response and commits it.
     */
    public void reallyFlush() throws IOException {
        flushBuffer();
        // An empty body skips the write, but the response is still committed by the flush below.
        if (buffer.size() > 0) {
            getResponse().getOutputStream().write(buffer.toByteArray());
        }
        getResponse().flushBuffer();
    }
}

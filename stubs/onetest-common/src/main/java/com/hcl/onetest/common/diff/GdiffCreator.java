// Stand-in for the GDIFF patch creator of the maker's shared library (not served). Writes a GDIFF
// patch (W3C NOTE-gdiff-19970901): magic 0xd1ffd1ff, version 4, then COPY commands for runs of the
// target found in the source (found through a hash of BLOCK-byte blocks) and DATA commands for the rest.
package com.hcl.onetest.common.diff;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

class GdiffCreator implements PatchCreator {

    private static final int BLOCK = 16;
    private static final int EOF = 0;
    private static final int DATA_USHORT = 247;
    private static final int DATA_INT = 248;
    private static final int COPY_INT_INT = 254;

    @Override
    public void createToStream(RandomAccessInput source, InputStream target, OutputStream out) throws IOException {
        byte[] tgt = target.readAllBytes();
        Map<Long, Long> blocks = new HashMap<>();
        for (long p = 0; p + BLOCK <= source.length(); p += BLOCK) {
            blocks.putIfAbsent(hash(source, p), p);
        }
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(0xd1ffd1ff);
        data.writeByte(4);
        int pending = 0;
        int i = 0;
        while (i + BLOCK <= tgt.length) {
            Long start = blocks.get(hash(tgt, i));
            if (start == null || !same(source, start, tgt, i, BLOCK)) {
                i++;
                continue;
            }
            long s = start;
            int t = i;
            while (s > 0 && t > pending && source.byteAt(s - 1) == (tgt[t - 1] & 0xff)) {
                s--;
                t--;
            }
            int end = i + BLOCK;
            long srcEnd = start + BLOCK;
            while (end < tgt.length && srcEnd < source.length() && source.byteAt(srcEnd) == (tgt[end] & 0xff)) {
                end++;
                srcEnd++;
            }
            writeData(data, tgt, pending, t - pending);
            data.writeByte(COPY_INT_INT);
            data.writeInt((int) s);
            data.writeInt(end - t);
            pending = end;
            i = end;
        }
        writeData(data, tgt, pending, tgt.length - pending);
        data.writeByte(EOF);
        data.flush();
    }

    private static void writeData(DataOutputStream data, byte[] bytes, int off, int len) throws IOException {
        if (len == 0) {
            return;
        }
        if (len <= 246) {
            data.writeByte(len);
        } else if (len <= 0xffff) {
            data.writeByte(DATA_USHORT);
            data.writeShort(len);
        } else {
            data.writeByte(DATA_INT);
            data.writeInt(len);
        }
        data.write(bytes, off, len);
    }

    private static boolean same(RandomAccessInput source, long s, byte[] tgt, int t, int len) {
        for (int k = 0; k < len; k++) {
            if (source.byteAt(s + k) != (tgt[t + k] & 0xff)) {
                return false;
            }
        }
        return true;
    }

    private static long hash(RandomAccessInput source, long p) {
        long h = 0;
        for (int k = 0; k < BLOCK; k++) {
            h = h * 31 + source.byteAt(p + k);
        }
        return h;
    }

    private static long hash(byte[] bytes, int p) {
        long h = 0;
        for (int k = 0; k < BLOCK; k++) {
            h = h * 31 + (bytes[p + k] & 0xff);
        }
        return h;
    }
}

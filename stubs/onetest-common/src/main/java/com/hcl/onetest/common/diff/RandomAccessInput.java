// Stand-in for com.hcl.onetest.common.diff.RandomAccessInput of the maker's shared library (not
// served): the source side of a diff, read at any position. Callers make one from a byte array.
package com.hcl.onetest.common.diff;

public interface RandomAccessInput {

    /** The number of bytes in the input. */
    long length();

    /** The byte at the given position. */
    int byteAt(long position);

    static RandomAccessInput from(byte[] bytes) {
        return new RandomAccessInput() {
            @Override
            public long length() {
                return bytes.length;
            }

            @Override
            public int byteAt(long position) {
                return bytes[(int) position] & 0xff;
            }
        };
    }
}

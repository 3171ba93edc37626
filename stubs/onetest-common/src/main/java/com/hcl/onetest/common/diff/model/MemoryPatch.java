// Stand-in for com.hcl.onetest.common.diff.model.MemoryPatch of the maker's shared library (not
// served): a named patch held in memory, a slice of a byte array.
package com.hcl.onetest.common.diff.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Optional;

public class MemoryPatch implements Patch {

    private final String name;
    private final String contentType;
    private final byte[] data;
    private final int offset;
    private final int length;

    public MemoryPatch(String name, String contentType, byte[] data, int offset, int length) {
        this.name = name;
        this.contentType = contentType;
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public long size() {
        return length;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(data, offset, length);
    }
}

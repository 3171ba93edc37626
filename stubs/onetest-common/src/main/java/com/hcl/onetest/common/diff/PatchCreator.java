// Stand-in for the patch creator of the maker's shared library (not served): writes a patch that
// turns a source into a target.
package com.hcl.onetest.common.diff;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface PatchCreator {

    /** Reads the whole target and writes to out a patch that turns source into target. */
    void createToStream(RandomAccessInput source, InputStream target, OutputStream out) throws IOException;
}

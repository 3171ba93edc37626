// Stand-in for com.hcl.onetest.common.diff.model.Patch of the maker's shared library (not served):
// the members the TAM client (011_client) calls when it uploads a patch as a multipart file.
package com.hcl.onetest.common.diff.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public interface Patch {

    /** The file name the patch is sent under, if it has one. */
    Optional<String> name();

    /** The media type of the patch content. */
    String contentType();

    /** The length in bytes of the patch content. */
    long size() throws IOException;

    /** A new stream over the patch content. */
    InputStream getInputStream() throws IOException;
}

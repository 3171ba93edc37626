// Stand-in for com.hcl.test.serialization.IDeserializer of the maker's serialization library.
package com.hcl.test.serialization;

import java.io.IOException;
import java.io.InputStream;

public interface IDeserializer {

	/** Reads one object; rootType names the type of the root, null when the root carries its type. */
	Object read(InputStream in, String rootType) throws IOException, InvalidContentException;
}

// Stand-in for com.hcl.test.serialization.ISerializer of the maker's serialization library.
package com.hcl.test.serialization;

import java.io.IOException;
import java.io.OutputStream;

public interface ISerializer {

	/** Writes the object; a typed root is written under its type name. */
	void write(Object object, OutputStream out, boolean typedRoot) throws IOException;
}

// Stand-in for com.hcl.test.serialization.build.IBuilder of the maker's serialization library: builds the
// object from the tree a deserializer has read.
package com.hcl.test.serialization.build;

import com.fasterxml.jackson.databind.JsonNode;
import com.hcl.test.serialization.InvalidContentException;

public interface IBuilder {

	/** rootType names the type of the tree, null when the tree is a typed root {"Type": {...}}. */
	Object build(JsonNode tree, String rootType) throws InvalidContentException;
}

// Stand-in for com.hcl.test.serialization.spec.IDuplexSpec of the maker's serialization library: the types
// that can be both written and read, with the options (Jackson feature names) they are handled with.
package com.hcl.test.serialization.spec;

import java.util.Set;

public interface IDuplexSpec {

	/** The covered type of the class, null when the spec does not cover it. */
	ISerializedType getType(Class<?> type);

	/** The covered type of the name, null when the spec does not cover it. */
	ISerializedType getType(String type);

	Set<String> getOptions();
}

// Stand-in for com.hcl.test.serialization.presentation.IPresenter of the maker's serialization library:
// tells a serializer how to present an object.
package com.hcl.test.serialization.presentation;

import java.util.Set;

public interface IPresenter {

	/** The name the object is written under: the XML root, and the JSON wrapper of a typed root. */
	String typeName(Object object);

	/** Names of Jackson serialization features to turn on. */
	default Set<String> options() {
		return Set.of();
	}
}

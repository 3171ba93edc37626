package com.hcl.products.onetest.serialization.jaxrs;

import com.hcl.test.serialization.Serialize;
import com.hcl.test.serialization.spec.IDuplexSpec;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Makes the serialization specs of classes annotated with @SerializableType, with a set of options.
 */
public class SerializationSpecs {

	/**
	 * DEFAULT has no options. withOptions returns a new instance, so DEFAULT itself never changes.
	 */
	public static final SerializationSpecs DEFAULT = new SerializationSpecs(Collections.emptySet());

	private final Set<String> options;

	private SerializationSpecs(Set<String> options) {
		this.options = options;
	}

	public SerializationSpecs withOptions(Set<String> options) {
		return new SerializationSpecs(options);
	}

	/** Throws IllegalArgumentException when the class is not annotated with @SerializableType. */
	public IDuplexSpec spec(Class<?> specClass) {
		return Serialize.spec(specClass, options);
	}

	public static IDuplexSpec get(Class<?> specClass, String[] options) {
		// Duplicate options collapse into one entry in the set. A null array throws
		// NullPointerException.
		return DEFAULT.withOptions(new HashSet<>(Arrays.asList(options))).spec(specClass);
	}
}

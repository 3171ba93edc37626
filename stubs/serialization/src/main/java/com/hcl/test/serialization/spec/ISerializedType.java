// Stand-in for com.hcl.test.serialization.spec.ISerializedType of the maker's serialization library: a type
// a spec covers, by the name it is serialized under.
package com.hcl.test.serialization.spec;

public interface ISerializedType {

	String type();

	Class<?> javaType();
}

// Stand-in for com.hcl.test.serialization.spec.annotation.SerializableType of the maker's serialization
// library: marks a class a spec can be made of, with the name it is serialized under (default: simple name).
package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SerializableType {

	String value() default "";
}

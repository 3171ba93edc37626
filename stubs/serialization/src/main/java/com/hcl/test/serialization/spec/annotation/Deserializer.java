// Stand-in for com.hcl.test.serialization.spec.annotation.Deserializer of the maker's serialization
// library: on a resource method parameter read from the request body.
package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Deserializer {

	/** An ITreeBuilder class, or a class annotated with @SerializableType; by default the parameter's class. */
	Class<?> value() default DefaultSerializationSpec.class;

	String[] options() default {};

	final class DefaultSerializationSpec {
	}
}

// Stand-in for com.hcl.test.serialization.spec.annotation.Representation of the maker's serialization
// library: on a resource method, how its result is presented.
package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Representation {

	/** An IPresenter class, or a class annotated with @SerializableType. */
	Class<?> value();

	boolean typedRoot() default false;

	String mapQueryParamToOptions() default "";

	String[] allowedQueryOptions() default {};

	String[] options() default {};
}

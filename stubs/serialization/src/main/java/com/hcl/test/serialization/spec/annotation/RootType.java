// Stand-in for com.hcl.test.serialization.spec.annotation.RootType of the maker's serialization library:
// names the type of the root read.
package com.hcl.test.serialization.spec.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface RootType {

	String value();
}

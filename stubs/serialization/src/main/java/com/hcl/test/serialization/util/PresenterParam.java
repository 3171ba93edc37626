// Stand-in for com.hcl.test.serialization.util.PresenterParam of the maker's serialization library: marks a
// public presenter field the request fills in.
package com.hcl.test.serialization.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PresenterParam {
}

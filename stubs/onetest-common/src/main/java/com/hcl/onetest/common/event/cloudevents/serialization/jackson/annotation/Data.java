// Stand-in for the maker's com.hcl.onetest.common.event.cloudevents.serialization.jackson.annotation.Data
// (not served): marks the creator parameter that binds a CloudEvent's "data" member.
package com.hcl.onetest.common.event.cloudevents.serialization.jackson.annotation;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
@JsonProperty("data")
public @interface Data {
}

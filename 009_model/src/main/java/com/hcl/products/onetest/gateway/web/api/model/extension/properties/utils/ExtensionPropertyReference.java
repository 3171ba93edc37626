/*
 * Points to a property by its id, with an optional addon name in which null stands for the current
 * addon. It is the base class of BooleanExpressionPropertyReference and the type of the translator
 * in TranslatableText. Jackson builds it through the two-argument creator, and unknown JSON fields
 * are skipped.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtensionPropertyReference {

	@JsonProperty(value = "refPropertyId", required = true)
	@NotNull
	@Schema(description = "Referenced property id", nullable = false)
	private String refPropertyId = null;

	/**
	 * The class-level NON_NULL rule drops a null addon from JSON output, so a reference to the
	 * current addon is written with refPropertyId alone.
	 */
	@JsonProperty(value = "refAddOn", required = false)
	@Schema(description = "Addon name where the referenced property is defined, null for 'current' addon", nullable = true)
	private String refAddOn = null;

	public ExtensionPropertyReference() {
	}
	
	
	/**
	 * Parameters bind by JSON name, so field order does not matter, and a field missing from the
	 * JSON becomes null.
	 */
	@JsonCreator
	public ExtensionPropertyReference(
			@JsonProperty(value = "refPropertyId") String refPropertyId,
			@JsonProperty(value = "refAddOn") String refAddOn) {
		this.refPropertyId = refPropertyId;
		this.refAddOn = refAddOn;
	}

	public String getRefAddOn() {
		return refAddOn;
	}

	public void setRefAddOn(String refAddOn) {
		this.refAddOn = refAddOn;
	}

	public String getRefPropertyId() {
		return refPropertyId;
	}

	public void setRefPropertyId(String refPropertyId) {
		this.refPropertyId = refPropertyId;
	}


	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	
}

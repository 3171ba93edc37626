/*
 * Carries display text either as a translation key, with an optional reference to the property
 * that translates it, or as fixed text; the schema text gives the key priority over the text.
 * Fields left null are omitted from JSON. With no creator defined, Jackson fills the object
 * through the no-argument constructor and the annotated fields.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TranslatableText {

	@JsonProperty(value = "key", required = false)
	@Schema(description = "key in translation resource, used in priority of text field. "+
			"if key is defined you must defined prefix also (addon is optional). "+
			"If addon or prefix aren't defined or doesn't exists, use text instead (or key as plain text)", 
	nullable = true)
	private String key = null;

	/**
	 * Holds only the id and optional addon of the translator property; this class does not resolve
	 * it to an actual translator.
	 */
	@JsonProperty(value = "translator", required = false)
	@Schema(description = "translator is a reference a property of type translationUIProvider.builtin.ots."
			+ "If null but have key, get translator from addon's translation properties, if they are only one", nullable = true)
	private ExtensionPropertyReference translator = null;

	@JsonProperty(value = "text", required = false)
	@Schema(description = "If translation key is not defined, use this 'hard coded' text, should be in english", nullable = true)
	private String text = null;

	public TranslatableText() {
		super();
	}
	/**
	 * Fills only text, leaving key and translator null.
	 */
	public TranslatableText(String text) {
		super();
		this.text = text;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ExtensionPropertyReference getTranslator() {
		return translator;
	}

	public void setTranslator(ExtensionPropertyReference ref) {
		this.translator = ref;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}


}

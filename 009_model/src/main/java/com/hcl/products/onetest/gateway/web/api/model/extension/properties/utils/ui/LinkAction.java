/*
 * Action that carries an href and a fixed property type tag. JsonDeserializer.None gives it plain
 * bean mapping, so IAction's custom deserializer is not applied again, and unknown JSON fields are
 * skipped instead of failing the read. IActionDeserializer picks this class when propertyType
 * equals PROPERTY_TYPE, or, with no propertyType, when href is present and reactRoute is not.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Property type that redirect to another screen or goto an href.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LinkAction implements IAction
{
	public final static String PROPERTY_TYPE = "linkAction.builtin.ots";

	/**
	 * NotNull only takes effect when a Bean Validation validator runs; plain deserialization can
	 * still leave href null.
	 */
	@JsonProperty(value = "href")
	@Schema(description = "Required, Link action, used by menuTargetId 'MainMenuBar'.", nullable = false)
    @NotNull
	private String href;

	/**
	 * Default Constructor
	 */
	public LinkAction()
	{
		// Nothing to do
	}

    @Override
	@Schema(description = "propertyType is \"" + PROPERTY_TYPE + "\"")
	@Size(min = 3, max = 100)
    public String getPropertyType() {
		return PROPERTY_TYPE;
	}

    /**
     * Input is discarded, so the tag always reads as PROPERTY_TYPE.
     */
    @Override
	public void setPropertyType(String type) {
		// do nothing
	}

	public String getHref()
	{
		return href;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	@Override
	public String toString()
	{
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}

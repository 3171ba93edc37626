/*
 * Action that carries a route to redirect to when it fires, plus a fixed property type tag.
 * JsonDeserializer.None gives it plain bean mapping, so IAction's custom deserializer is not
 * applied again, and unknown JSON fields are skipped. IActionDeserializer picks this class when
 * propertyType equals PROPERTY_TYPE, or, with no propertyType, whenever reactRoute is present,
 * since that field is checked first.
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
 * Property type that redirect to another screen.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReactRedirectRouteAction implements IAction
{
	public final static String PROPERTY_TYPE = "reactRedirectRoute.builtin.ots";

	/**
	 * NotNull is enforced only by a Bean Validation validator; Jackson alone can leave reactRoute
	 * null.
	 */
	@JsonProperty(value = "reactRoute")
	@Schema(description = "Required, When action is fired, redirect application to given React route", nullable = false)
    @NotNull
	private String reactRoute;

	/**
	 * Default Constructor
	 */
	public ReactRedirectRouteAction()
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
     * The incoming value is dropped, so serialization always emits PROPERTY_TYPE.
     */
    @Override
	public void setPropertyType(String type) {
		// do nothing
	}


    public String getReactRoute() {
        return reactRoute;
    }

    public void setReactRoute(String reactRoute) {
        this.reactRoute = reactRoute;
    }

    @Override
	public String toString()
	{
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}

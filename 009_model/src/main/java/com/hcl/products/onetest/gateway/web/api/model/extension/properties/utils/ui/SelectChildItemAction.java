/*
 * Action naming a child menu item to which selection moves when the action runs, plus a fixed
 * property type tag. JsonDeserializer.None gives it plain bean mapping, so IAction's custom
 * deserializer is not applied again, and unknown JSON fields are skipped. IActionDeserializer
 * picks this class when propertyType equals PROPERTY_TYPE, or, with no propertyType, when
 * childItemId is present; reactRoute and href are checked first, so an object that also holds
 * either of them is read as another action.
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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SelectChildItemAction implements IAction
{
	public final static String PROPERTY_TYPE = "selectChildItemAction.builtin.ots";

	/**
	 * NotNull is checked only when a Bean Validation validator runs, so deserialization alone can
	 * leave childItemId null.
	 */
	@JsonProperty(value = "childItemId")
	@Schema(description = "Required, When action is ran, the selection goes to child id or menu item containing this action. "
			+ "Used in 'ProjectPageMenu' menu contributor, when contributing to a Verb (group), selection of this verb will redirect selection to child menu item with given id.",
			nullable = false)
    @NotNull
	private String childItemId;

    /**
     * Default Constructor
     */
	public SelectChildItemAction()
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
     * The argument is ignored, so the tag stays PROPERTY_TYPE in every output.
     */
    @Override
	public void setPropertyType(String type) {
		// do nothing
	}

	public String getChildItemId()
	{
		return childItemId;
	}

	public void setChildItemId(String childItemId)
	{
		this.childItemId = childItemId;
	}

	@Override
	public String toString()
	{
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}

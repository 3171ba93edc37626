/*
 * Holds an icon as a CSS class string and an image URL, both optional and mapped to JSON by
 * Jackson with null fields omitted. The two-argument constructor is the Jackson creator; the other
 * constructors serve code that builds icons directly.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A {@code Icon} can be defined using a class or an url.
  *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Icon
{
	@JsonProperty(value = "cssClass", required = false)
	@Schema(description = "CSS classes to add in HTML element. If no urlImage is provided use &lti class=\"{cssClass}\"/>."
			+ "  If css classes aren't known by OTS Server you can provide css using CssUIProvider.  OTS Server use font-awesome, primeicons and also define it own icon font.", nullable = true)
	private String cssClass = null;

	@JsonProperty(value = "urlImage", required = false)
	@Schema(description = "if an image url is provided use &ltimg class=\"{cssClass}\"/>.  Url can be absolute or relative to AddOn.", nullable = true)
	private String urlImage = null;

	public Icon() {
		
	}
	
	/**
	 * Same as calling the two-argument constructor with a null urlImage, so only the CSS class is
	 * set.
	 */
	public Icon( String iconCssClass) {
		this.cssClass = iconCssClass;
	}
	
	@JsonCreator
	public Icon(@JsonProperty(value = "cssClass") String cssClass, @JsonProperty(value = "urlImage") String urlImage)
	{
		this.cssClass = cssClass;
		this.urlImage = urlImage;

	}

	public String getUrlImage()
	{
		return urlImage;
	}

	public void setUrlImage(String urlImage)
	{
		this.urlImage = urlImage;
	}

	public String getCssClass()
	{
		return cssClass;
	}

	public void setCssClass(String cssClass)
	{
		this.cssClass = cssClass;
	}

	@Override
	public String toString()
	{
		// Reflection output lists every field, nulls included, in multi-line form, unlike the JSON
		// output, which omits null fields.
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}

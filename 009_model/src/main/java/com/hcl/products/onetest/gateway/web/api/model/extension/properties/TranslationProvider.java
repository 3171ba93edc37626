package com.hcl.products.onetest.gateway.web.api.model.extension.properties;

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
 * Provides a translations URI to insert in Front-End. Translation is used by TranslatedText class from various extension properties.
 * Add a translations provider allow overriding default (english) translations.
 * Application provides braces ({}) to insert the language (ie fr, en,...) */
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema (description = "Provide uri to insert i18next translation resource in Front-End.")
public class TranslationProvider extends AbstractExtensionProperty {

	/**
	 * Use this value in inherited class.
	 */
    public static final String PROPERTY_TYPE= "translationProvider.builtin.ots";

	/**
	 * propertyType is translationProvider.builtin.ots
	 * @return the value
	 */
	@Override
	@Schema (description = "propertyType is \"translationProvider.builtin.ots\"")
	public String getPropertyType() {
		// The type is fixed; any incoming propertyType is ignored by the inherited setter.
		return PROPERTY_TYPE;
	}
	
    // The path must contain the literal {lng}, which the front end replaces with a language code,
    // for example "fr" or "en". That check is not made here; only the 2000-character limit is
    // declared.
    @JsonProperty(value = "uri", required = true)
    @Schema (description = "Required,. Uri to get translations i18next resource, path must contains \"{lng}\" string (replaced by actual language,Translation is used by TranslatedText class from various extension properties.", nullable = false)
    @Size(max = 2000)
    private String uri;

    // When null, the front end builds the namespace from the addon name and this property id.
    // JsonInclude NON_NULL leaves it out of the output.
    @JsonProperty(value = "namespace", required = false)
    @Schema (description = "Optional. Namespace used to register translation in i18next. If not provided, namespace is built  using addon name and property id.", nullable = true)
    @Size(max = 100)
    private String namespace;

    /**
	 * @return uri to insert i18next translation properties.
	 */
    public String getUri() {
        return uri;
    }

    /**
	 * set the uri to insert i18next translation properties.
	 */
    @NotNull
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
	 * @return namespace to register translations in Front-End.
	 */
    public String getNamespace() {
        return namespace;
    }

    /**
	 * set namespace to register translations in Front-End.
	 */
    public void setNamespace(String namespace) {
        this.namespace= namespace;
    }

	public String toString() {
		return ReflectionToStringBuilder.toString(this,	ToStringStyle.MULTI_LINE_STYLE);
	}	
}

/*
 * Base for extension properties, holding the required propertyId and keeping every JSON field
 * without a matching member in a map so that it is written back when serialized. The propertyType
 * setter discards its input, so subclasses that report a fixed type ignore any type supplied in
 * JSON.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.IExtensionProperty;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * IExtensionProperty implementations may extends this class.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class AbstractExtensionProperty  implements IExtensionProperty{
    /**
     * Add a propertyId to identity the properties
     */
    @JsonProperty(value = "propertyId", required = true)
    @Schema(description = "identify the property, must be unique in the scope of the addon. Must match uri path element specifications (ie no '/' '?'...)", nullable = false)
    @Size(min=3, max=100)
    private String propertyId;
        
    /**
     * Filled by the any-setter with every JSON field that has no declared member, and read back by
     * the any-getter when serialized.
     */
    @Hidden @Size(max=50)
	private Map<String, Object> other = new HashMap<>();

	/**
	 * Deliberately empty: it accepts the propertyType field during reading so it is not kept in
	 * the extra-field map, while the type itself comes from the subclass getter.
	 */
	public void setPropertyType(String  type) {
		// used by JSON readers
	}

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyId() {
        return propertyId;
    }
	
    @Override
	@JsonAnyGetter
	public Map<String, Object> any() {
		return other;
	}

    @Override
	@JsonAnySetter
	public void set(String name, Object value) {
		other.put(name, value);
	}
  
	/**
	 * Returns null when no extra field with that name was read or set.
	 */
	public Object get(String  name) {
		return other.get(name);
	}

    /**
     * Reflective multi-line output, which includes the extra-field map.
     */
    public String toString() {
        return ReflectionToStringBuilder.toString(this,ToStringStyle.MULTI_LINE_STYLE);
    }
}

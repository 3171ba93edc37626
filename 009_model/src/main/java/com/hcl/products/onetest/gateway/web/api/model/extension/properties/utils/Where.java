/*
 * Describes a position in a list as a Location plus an optional data string, read from and written
 * to JSON by Jackson with null fields left out. Location converts to and from its lower-case text
 * through toString and fromValue, so the JSON carries "after", "before", "at", "first" or "last".
 * The two-argument constructor is the Jackson creator, and the setters allow later changes.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Defines a location in a list, it expect an item id and a location ( 'after', 'before'), it accepts 'first', 'last' and 'at'
 * reference to a location in collection.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Where
{
	/**
	 * Shared by every caller, so calling setLocation or setData on FIRST or LAST changes every
	 * holder of these instances.
	 */
	public final static Where FIRST = new Where(Location.FIRST, null);

	public final static Where LAST = new Where(Location.LAST, null);

	public enum Location
	{
		AFTER("after"), BEFORE("before"), AT("at"), FIRST("first"), LAST("last");

		private String value;

		Location(final String v)
		{
			this.value = v;
		}

		public String getValue()
		{
			return value;
		}

		@Override
		@JsonValue
		public String toString()
		{
			return String.valueOf(value);
		}

		@JsonCreator
		public static Location fromValue(final String text)
		{
			// Linear, case-sensitive scan over the stored text: "after" gives AFTER, while "After"
			// or null matches nothing and throws IllegalArgumentException, which makes
			// deserialization fail.
			for (final Location b : Location.values())
			{
				if (String.valueOf(b.value).equals(text))
				{
					return b;
				}
			}
			throw new IllegalArgumentException("Unexpected value '" + text + "'");
		}
	}

	@JsonProperty(value = "location", required = true)
	@Schema(description = "Required location to insert element in a list")
	@NotNull
	private Location location = null;

	/**
	 * Kept as text for every location, so an 'at' index arrives as a string such as "12" and
	 * whoever reads it must parse the number.
	 */
	@JsonProperty(value = "data")
	@Schema(description = "Depending on location used, data may be required or not. 'before', 'after'' location require item's id, 'at' require a number, 'first','last' do not require data")
	private String data = null;

	@JsonCreator
	public Where(@JsonProperty(value = "location") Location location, @JsonProperty(value = "data") String data)
	{
		this.location = location;
		this.data = data;
	}
	
	public Where() {
		
	}

	public String getData()
	{
		return data;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setData(String data)
	{
		this.data = data;
	}
	
	public void setLocation(Location location)
	{
		this.location = location;
	}

	@Override
	public String toString()
	{
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
}

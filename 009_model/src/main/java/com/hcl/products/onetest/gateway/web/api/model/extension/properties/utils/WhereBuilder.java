package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of {@code List<Where>}, use to declare location in a list as : {@code FIRST}, {@code LAST}, {@code BEFORE item},
 * {@code AFTER item},{@code AT 12}.
 *
 */
public class WhereBuilder
{
	private List<Where> elements;

	/**
	 * @param element
	 * @return self for chained builder
	 */
	public WhereBuilder add(Where element)
	{
		if (elements == null)
		{
			elements = new ArrayList<Where>();
		}
		elements.add(element);
		return this;
	}

	/**
	 * Allows to declare AFTER, BEFORE, AT, but also FIRST and LAST
	 * @param location
	 * @param data is required only for BEFORE, AFTER, AT locations.
	 * @return self for chained builder
	 */
	public WhereBuilder add(Where.Location location, String data)
	{
		return add(new Where(location, data));
	}

	/**
	 * Allows to declare FIRST and LAST
	 * @param location
	 * @return self for chained builder
	 */
	public WhereBuilder add(Where.Location location)
	{
		return add(new Where(location, null));
	}

	public List<Where> build()
	{
		// Hands over the list and clears the builder, so a second build() returns null and the
		// next add starts a new list. If nothing was added, this returns null, not an empty list.
		final List<Where> list = elements;
		elements = null;
		return list;
	}

	public static List<Where> build(Where.Location location, String data)
	{
		WhereBuilder builder = new WhereBuilder();
		builder.add(location, data);
		return builder.build();
	}

	public static List<Where> build(Where.Location location)
	{
		WhereBuilder builder = new WhereBuilder();
		builder.add(location, null);
		return builder.build();
	}
	
	/**
	 * Adds the shared Where.FIRST instance, not a copy, so the returned list holds that same
	 * object.
	 */
	public static List<Where> first()
	{
		WhereBuilder builder = new WhereBuilder();
		builder.add(Where.FIRST);
		return builder.build();
	}
	
	public static List<Where> last()
	{
		WhereBuilder builder = new WhereBuilder();
		builder.add(Where.LAST);
		return builder.build();
	}
}

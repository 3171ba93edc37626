/*
 * Collects QueryStringElement entries in call order through chained calls. build hands over the
 * current list and starts a new one, so the builder can be reused without touching lists it has
 * already returned.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import java.util.ArrayList;
import java.util.List;

public final class QueryStringBuilder {
	private List<QueryStringElement> elements = new ArrayList<QueryStringElement>();

	public QueryStringBuilder add(QueryStringElement element) {
		elements.add(element);
		return this;
	}

	public QueryStringBuilder add(String field, String valueOf, String value) {
		return add(new QueryStringElement(field, valueOf, value));
	}

	/**
	 * Sets valueOf only; value stays null.
	 */
	public QueryStringBuilder add(String field, String valueOfOrValue) {
		return add(new QueryStringElement(field, valueOfOrValue));
	}

	// returns the collected elements and starts a fresh list
	public List<QueryStringElement> build() {
		List<QueryStringElement> list = elements;
		elements = new ArrayList<QueryStringElement>();
		return list;
	}

}

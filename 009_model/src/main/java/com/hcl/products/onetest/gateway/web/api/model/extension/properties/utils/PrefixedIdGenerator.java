/*
 * Hands out ids made of the prefix plus a counter that starts at 1, so prefix "p" gives "p1", then
 * "p2". Each instance keeps its own counter.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils;

import org.springframework.util.Assert;

public class PrefixedIdGenerator {

	private String prefix;
	private int current;

	public PrefixedIdGenerator(String prefix) {
		Assert.notNull(prefix, "Prefix must not be null");
		this.prefix = prefix;
		this.current = 1;
	}

	public String get() {
		String id = prefix+current;
		current++;
		return id;
	}

}

package com.hcl.products.onetest.gateway.web.api.model;

/**
 * Filter of a project listing on the caller's membership.
 */
public enum MemberParameterType {
	/**
	 * Constant names are the wire values; renaming one changes the filter sent.
	 */
	ALL, MEMBER, NOT_MEMBER;
}

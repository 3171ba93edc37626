/*
 * Pairs a commit id with a head flag, written to JSON as "id" and "head" and set through a chained
 * Builder.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSetter;

public class Edit {

	private final String commitId;

	private final boolean head;

	protected Edit(Builder builder) {
		this.commitId = builder.commitId;
		this.head = builder.head;
	}

	@JsonGetter("id")
	public String getCommitId() {
		return commitId;
	}

	/**
	 * NON_DEFAULT leaves "head" out of the JSON when it is false, which is also the Builder's
	 * starting value.
	 */
	@JsonGetter("head")
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public boolean isHead() {
		return head;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {

		private String commitId;

		private boolean head;

		@JsonSetter("head")
		public Builder head(boolean head) {
			this.head = head;
			return this;
		}

		@JsonSetter("id")
		public Builder commitId(String commitId) {
			this.commitId = commitId;
			return this;
		}

		public Edit build() {
			return new Edit(this);
		}
	}
}

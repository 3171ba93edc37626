/*
 * Five indexing states of a commit with their JSON names. Commit.Builder starts every commit at
 * NOT_INDEXED.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum CommitState {
	@JsonProperty("indexing")
	INDEXING,

	@JsonProperty("indexed")
	INDEXED,

	@JsonProperty("deindexing")
	DEINDEXING,

	@JsonProperty("not_indexed")
	NOT_INDEXED,

	@JsonProperty("invalid")
	INVALID
}

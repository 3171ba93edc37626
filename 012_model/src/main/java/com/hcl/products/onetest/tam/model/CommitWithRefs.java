/*
 * Extends Commit with the names of the refs that point at the commit. The Builder collects refs
 * into a set, which drops duplicates. The constructor sorts them case-insensitively into an
 * unmodifiable list, so the JSON order is stable. builder(Map.Entry) starts from a ref-to-commit
 * pair and copies the commit's fields along with that one ref.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@JsonDeserialize(builder = CommitWithRefs.Builder.class)
@Schema(description = "Represents a commit with information of corresponding refs pointing to it. "
		+ "A Commit can be referred by multiple refs")
public class CommitWithRefs extends Commit {

	@Schema(description = "Refs list for the current commit")
	private final List<String> refs;

	protected CommitWithRefs(Builder builder) {
		super(builder);
		// Copies the set before sorting. For example, {"main", "Dev", "feature"} becomes [Dev,
		// feature, main].
		List<String> toSort = new ArrayList<>(builder.refs);
		toSort.sort(String.CASE_INSENSITIVE_ORDER);
		refs = Collections.unmodifiableList(toSort);
	}

	@JsonProperty("refs")
	public List<String> getRefs() {
		return refs;
	}

	@Override
	public int hashCode() {
		return Objects.hash(refs);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals first checks for the exact class and all compared Commit fields; only then
		// are the refs compared.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommitWithRefs other = (CommitWithRefs) obj;
		return Objects.equals(this.refs, other.refs);
	}

	/**
	 * The key is a single ref name and the value is its commit. More refs can be added to the
	 * returned Builder before build().
	 */
	public static Builder builder(Map.Entry<String, Commit> src) {
		String ref = src.getKey();
		Commit commit = src.getValue();
		Builder builder = new Builder();

		builder.projectId(commit.getProjectId());
		builder.id(commit.getId());
		builder.repositoryId(commit.getRepositoryId());
		builder.commitState(commit.getState());
		builder.message(commit.getMessage());
		builder.author(commit.getAuthor().orElse(null));
		builder.committer(commit.getCommitter().orElse(null));
		builder.refs(ref);
		builder.dependencyState(commit.getDependencyState());
		return builder;
	}

	public static class Builder extends Commit.Builder {

		/**
		 * A HashSet keeps one copy when the same ref is added twice; the constructor fixes the
		 * order later.
		 */
		private final Set<String> refs = new HashSet<>();

		@JsonProperty("refs")
		public Builder refs(Collection<? extends String> refs) {
			this.refs.addAll(refs);
			return this;
		}

		public Builder refs(String... refs) {
			return refs(Arrays.asList(refs));
		}

		@Override
		public CommitWithRefs build() {
			return new CommitWithRefs(this);
		}
	}
}

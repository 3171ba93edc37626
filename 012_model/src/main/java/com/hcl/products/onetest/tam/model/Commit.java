/*
 * Holds one commit of a project's repository and is written to JSON with snake_case keys. Jackson
 * reads it through the Builder. The Builder starts with state NOT_INDEXED and dependency state
 * NOT_CALCULATED, and it ignores nulls for those two. build() passes the Builder to the protected
 * constructor, which requires projectId and repositoryId and wraps author and committer in
 * Optional. builder(Commit) copies an existing commit back into a fresh Builder so that a changed
 * instance can be built. CommitWithRefs extends both the class and its Builder.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

@JsonDeserialize(builder = Commit.Builder.class)
public class Commit {

	private final String id;

	private final String projectId;

	private final String repositoryId;

	private final CommitState state;

	private final String message;

	private final Optional<Activity> author;

	private final Optional<Activity> committer;

	private final Set<IndexingProblem> indexingProblems;
	
	private final DependencyState dependencyState;
	
	/**
	 * Throws NullPointerException with the given message when projectId or repositoryId is null.
	 * Other fields may be null, and a null author or committer becomes Optional.empty().
	 */
	protected Commit(Builder builder) {
		this.id = builder.id;
		this.projectId = Objects.requireNonNull(builder.projectId, "ProjectId is required");
		this.repositoryId = Objects.requireNonNull(builder.repositoryId, "RepositoryId is required");
		this.state = builder.state;
		this.message = builder.message;
		this.author = Optional.ofNullable(builder.author);
		this.committer = Optional.ofNullable(builder.committer);
		this.indexingProblems = builder.indexingProblems;
		this.dependencyState = builder.dependencyState;
	}
	
	@JsonGetter("commit_id")
	public String getId() {
		return id;
	}

	@JsonGetter("project_id")
	public String getProjectId() {
		return projectId;
	}

	@JsonGetter("repository_id")
	public String getRepositoryId() {
		return repositoryId;
	}

	@JsonGetter("state")
	public CommitState getState() {
		return state;
	}

	@JsonGetter("message")
	public String getMessage() {
		return message;
	}

	@JsonGetter("author")
	public Optional<Activity> getAuthor() {
		return author;
	}

	@JsonGetter("committer")
	public Optional<Activity> getCommitter() {
		return committer;
	}

	@JsonGetter("indexing_problems")
	public Set<IndexingProblem> getIndexingProblems() {
		return indexingProblems;
	}
	
	@JsonGetter("dependencyState")
	public DependencyState getDependencyState() {
		return dependencyState;
	}
	
	@Override
	public int hashCode() {
		// Hashes exactly the eight fields that equals compares, so equal commits always get equal
		// hashes.
		return Objects.hash(author, committer, id, message, projectId, repositoryId, state, indexingProblems);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires an exact class match, so a Commit never equals a CommitWithRefs that has the
		// same field values.
		if (getClass() != obj.getClass()) return false;

		Commit other = (Commit) obj;
		return Objects.equals(this.author, other.author) &&
				Objects.equals(this.committer, other.committer) &&
				Objects.equals(this.id, other.id) &&
				Objects.equals(this.message, other.message) &&
				Objects.equals(this.projectId, other.projectId) &&
				Objects.equals(this.repositoryId, other.repositoryId) &&
				this.state == other.state &&
				Objects.equals(this.indexingProblems, other.indexingProblems);
	}

	@Override
	public String toString() {
		// An absent author or committer prints as "unknown". Indexing problems and dependency
		// state are left out of the text.
		return String.format("Commit [id=%s, projectId=%s, repositoryId=%s, state=%s, message=%s, author=%s, committer=%s]",
				id, projectId, repositoryId, state, message, author.map(Object::toString).orElse("unknown"), committer.map(Object::toString).orElse("unknown"));
	}
	
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Starts from forProject so that projectId is set, then copies every other field. The Optional
	 * author and committer are unwrapped back to null for the setters, and the Builder's setters
	 * leave the source commit unchanged.
	 */
	public static Builder builder(Commit commit) {
		Builder builder = Commit.forProject(commit.getProjectId());
	        
		builder.id(commit.getId());
		builder.repositoryId(commit.getRepositoryId());
		builder.commitState(commit.getState());
		
		builder.message(commit.getMessage());
		builder.author(commit.getAuthor().orElse(null));
		builder.committer(commit.getCommitter().orElse(null));
		builder.indexingProblems(commit.getIndexingProblems());
		builder.dependencyState(commit.getDependencyState());
		return builder;
	}

	/**
	 * Gives a Builder with projectId already set. repositoryId must still be supplied before
	 * build(), or it throws.
	 */
	public static Builder forProject(String projectId) {
		return new Builder().projectId(projectId);
	}
	
	public static class Builder {

		private String id;

		private String projectId;

		private String repositoryId;

		private CommitState state;

		private String message;

		private Activity author;

		private Activity committer;

		private Set<IndexingProblem> indexingProblems;

		private DependencyState dependencyState;

		/**
		 * These defaults give a built commit a state and a dependency state even when the JSON
		 * omits them.
		 */
		public Builder() {
			this.state = CommitState.NOT_INDEXED;
			this.dependencyState = DependencyState.NOT_CALCULATED;
		}

		@JsonSetter("commit_id")
		public Builder id(String id) {
			this.id = id;
			return this;
		}

		@JsonSetter("project_id")
		public Builder projectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		@JsonSetter("repository_id")
		public Builder repositoryId(String repositoryId) {
			this.repositoryId = repositoryId;
			return this;
		}

		@JsonSetter("state")
		public Builder commitState(CommitState state) {
			// A null argument is ignored and the current value is kept (NOT_INDEXED unless it was
			// set earlier), so a built commit never has a null state.
			if (state != null) {
				this.state = state;
			}
			return this;
		}

		@JsonSetter("message")
		public Builder message(String message) {
			this.message = message;
			return this;
		}

		@JsonSetter("author")
		public Builder author(Activity author) {
			this.author = author;
			return this;
		}

		@JsonSetter("committer")
		public Builder committer(Activity committer) {
			this.committer = committer;
			return this;
		}

		@JsonSetter("indexing_problems")
		public Builder indexingProblems(Set<IndexingProblem> indexingProblems) {
			this.indexingProblems = indexingProblems;
			return this;
		}
		
		@JsonSetter("dependencyState")
		public Builder dependencyState(DependencyState dependencyState) {
			// Like commitState, a null argument keeps the current value, which starts as
			// NOT_CALCULATED.
			if (dependencyState != null) {
				this.dependencyState = dependencyState;
			}
			return this;
		}
		
		/**
		 * Throws NullPointerException if projectId or repositoryId was never set.
		 */
		public Commit build() {
			return new Commit(this);
		}
	}
}

/*
 * Carries the outcome of a save: a set of saved assets and a set of unsaved ones, where each
 * unsaved entry pairs an asset with a reason string. Jackson writes it through the getters and
 * reads it back through the nested builder, whose build method hands both sets to the protected
 * constructor. The builder starts each set empty, so a result built with no setter calls holds two
 * empty sets, not nulls.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@JsonDeserialize(builder = SaveResultResource.Builder.class)
public class SaveResultResource {

	private Set<UnsavedAsset> unsaved;
	private Set<AssetResource> saved;

	/**
	 * Takes the builder's set references as they are, so a set changed through the builder after
	 * build is also seen by this result.
	 */
	protected SaveResultResource(Builder builder) {
		this.unsaved = builder.unsaved;
		this.saved = builder.saved;
	}

	@JsonGetter("unsaved")
	public Set<UnsavedAsset> getUnsaved() {
		return unsaved;
	}

	@JsonGetter("saved")
	public Set<AssetResource> getSaved() {
		return saved;
	}

	@Override
	public int hashCode() {
		return Objects.hash(unsaved, saved);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality needs the exact same runtime class, so a subclass instance is never equal to a
		// plain one, even when both sets match.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SaveResultResource other = (SaveResultResource) obj;
		return Objects.equals(unsaved, other.unsaved) && Objects.equals(saved, other.saved);
	}

	@Override
	public String toString() {
		return "SaveResultResource [unsaved=" + unsaved + ", saved=" + saved + "]";
	}

	public static class UnsavedAsset {

		private AssetResource asset;
		private String reason;

		public UnsavedAsset() {
		}

		public UnsavedAsset(AssetResource asset, String reason) {
			setAsset(asset);
			setReason(reason);
		}

		@JsonGetter("asset")
		public AssetResource getAsset() {
			return asset;
		}

		@JsonGetter("reason")
		public String getReason() {
			return reason;
		}

		@JsonProperty("asset")
		public void setAsset(AssetResource asset) {
			this.asset = asset;
		}

		@JsonProperty("reason")
		public void setReason(String reason) {
			this.reason = reason;
		}

	}

	public static class Builder {
		private Set<AssetResource> saved = new HashSet<>();
		private Set<UnsavedAsset> unsaved = new HashSet<>();

		@JsonProperty("saved")
		public Builder saved(Set<AssetResource> saved) {
			this.saved = saved;
			return this;
		}

		@JsonProperty("unsaved")
		public Builder unsaved(Set<UnsavedAsset> unsaved) {
			this.unsaved = unsaved;
			return this;
		}

		public SaveResultResource build() {
			return new SaveResultResource(this);
		}
	}
}

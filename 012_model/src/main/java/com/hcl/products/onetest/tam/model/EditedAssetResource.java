/*
 * Describes one edited test asset: whether the edit is conflicted, the activity and change type of
 * the edit, and the last published activity. Jackson reads it through the Builder's @JsonProperty
 * setters and build(). It writes it through the getters and leaves out lastPublishedActivity when
 * that is null. Builder fields that are never set stay null, and conflicted stays false. equals,
 * hashCode and toString all use the same four fields.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

@JsonDeserialize(builder = EditedAssetResource.Builder.class)
@Schema(description = "Represents details of an edited test asset.")
public class EditedAssetResource {

	@Schema(description = "Indicates whether the current edit is conflicted by simultaneous update by other user.")
	private final boolean conflicted;

	@Schema(description = "Represents commit details (who and when)")
	private final Activity activity;

	@Schema(description = "Identifies the type of change for edited asset.")
	private final AssetChange change;

	@Schema(description = "Represents commit details of last published activity")
	private final Activity lastPublishedActivity;
	
	protected EditedAssetResource(Builder builder) {
		this.conflicted = builder.conflicted;
		this.activity = builder.activity;
		this.change = builder.change;
		this.lastPublishedActivity = builder.lastPublishedActivity;
	}

	@JsonGetter("conflicted")
	public boolean isConflicted() {
		return conflicted;
	}

	@JsonGetter("activity")
	public Activity getActivity() {
		return activity;
	}

	@JsonGetter("change")
	public AssetChange getChange() {
		return change;
	}

	/**
	 * NON_NULL drops the key entirely instead of writing null, so readers must treat a missing
	 * lastPublishedActivity key as null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonGetter("lastPublishedActivity")
	public Activity getLastPublishedActivity() {
		return lastPublishedActivity;
	}

	/**
	 * Built from the field values only, so two equal instances get the same hash.
	 */
	@Override
	public int hashCode() {
		// Wraps Objects.hash in the 31 * 1 + h pattern, which only adds 31 to the hash of the four
		// fields and keeps it consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ Objects.hash(conflicted, activity, change, lastPublishedActivity);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// A null argument is never equal; other instances are compared by field values below.
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		EditedAssetResource other = (EditedAssetResource) obj;
		// The primitive boolean is compared with ==, and the three object fields with the
		// null-safe Objects.equals.
		return conflicted == other.conflicted
				&& Objects.equals(activity, other.activity)
				&& Objects.equals(change, other.change)
				&& Objects.equals(lastPublishedActivity, other.lastPublishedActivity);
	}

	@Override
	public String toString() {
		return "EditedAssetResource{" +
				"conflicted=" + conflicted +
				", activity=" + activity +
				", change=" + change +
				", lastPublishedActivity=" + lastPublishedActivity +
				'}';
	}
    
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * Setters may be called in any order and as often as needed, and the last value wins. build()
	 * copies the current values into a new instance, so one Builder can produce several resources.
	 */
	public static class Builder {

		private boolean conflicted;

		private Activity activity;

		private AssetChange change;

		private Activity lastPublishedActivity;
		
		@JsonProperty("conflicted")
		public Builder conflicted(boolean conflicted) {
			this.conflicted = conflicted;
			return this;
		}
		
		@JsonProperty("activity")
		public Builder activity(Activity activity) {
			this.activity = activity;
			return this;
		}

		@JsonProperty("lastPublishedActivity")
		public Builder lastPublishedActivity(Activity lastPublishedActivity) {
			this.lastPublishedActivity = lastPublishedActivity;
			return this;
		}

		@JsonProperty("change")
		public Builder change(AssetChange change) {
			this.change = change;
			return this;
		}
		
		public EditedAssetResource build() {
			return new EditedAssetResource(this);
		}
	}
}

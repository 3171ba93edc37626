/*
 * Holds what a client sends to create a space, bound from JSON through the annotated constructor.
 * Validation sits on the getters. Restricted and public must be present, while parent, description
 * and creator id may be absent.
 */
package com.hcl.products.onetest.gateway.web.api.model.space;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class SpaceCreate {

	private String displayName;

	private String description;
	
	private String slug;

	@NotNull
	private Boolean restricted;
	
	@NotNull
	private Boolean isPublic;
	
	private String creatorUserId;

	/**
	 * Binds the parent as a SpaceImpl rather than through the Space interface.
	 */
	@JsonDeserialize(as = SpaceImpl.class)
	private Space parent;

	/**
	 * JSON entry point: displayName also accepts the key name, and isPublic is read from the key
	 * public. Any key not sent arrives as null.
	 */
	@JsonCreator
	public SpaceCreate(@JsonAlias("name") @JsonProperty("displayName") String displayName,
			@JsonProperty("slug") String slug,
			@JsonProperty("parent") Space parent, 
			@JsonProperty("description") String description,
			@JsonProperty("restricted") Boolean restricted,
			@JsonProperty("public") Boolean isPublic,
			@JsonProperty("creatorUserId") String creatorUserId) {
		this.displayName = displayName;
		this.slug = slug;
		this.parent = parent;
		this.restricted = restricted;
		this.isPublic = isPublic;
		this.description = description;
		this.creatorUserId = creatorUserId;
	}

	/**
	 * Programmatic constructor; it leaves creatorUserId null.
	 */
	public SpaceCreate(String displayName, String slug, Space parent, String description, Boolean restricted, Boolean isPublic) {
		this.displayName = displayName;
		this.slug = slug;
		this.parent = parent;
		this.restricted = restricted;
		this.isPublic = isPublic;
		this.description = description;
		this.creatorUserId = null;
	}

	@Size(max = 255)
	@NotNull
	public String getDisplayName() {
		return displayName;
	}

	@Size(max = 255)
	@NotBlank
	@Pattern(regexp = "^[A-Za-z\\d\\-\\_\\.\\@]+$")
	public String getSlug() {
		return slug;
	}

	@Nullable
	public Space getParent() {
		return parent;
	}

	@NotNull
	public Boolean isRestricted() {
		return restricted;
	}

	@NotNull
	public Boolean isPublic() {
		return isPublic;
	}

	@Nullable
	public String getDescription() {
		return description;
	}
	
	@Nullable
	public String getCreatorUserId() {
		return creatorUserId;
	}
}

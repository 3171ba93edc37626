/*
 * Holds the optional fields of a partial space update, bound from JSON with name as an alias for
 * displayName and public for isPublic. An omitted key and a key sent as null both arrive as null.
 */
package com.hcl.products.onetest.gateway.web.api.model.space;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class SpacePatch {

	private String displayName;
	
	private String slug;
	
	private Boolean restricted;
	
	private Boolean isPublic;
	
	private String description;
	
	@JsonCreator
	
	public SpacePatch(@JsonAlias("name") @JsonProperty("displayName") String displayName,
			@JsonProperty("slug") String slug,
			@JsonProperty("description") String description,
			@JsonProperty("restricted") Boolean restricted,
			@JsonProperty("public") Boolean isPublic) {
		this.displayName = displayName;
		this.slug = slug;
		this.restricted = restricted;
		this.isPublic = isPublic;
		this.description = description;
	}

	@Size(max = 255)
	@Nullable
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Null skips this check. A non-null slug must be one or more letters, digits, hyphen,
	 * underscore, dot or at sign, so an empty string fails.
	 */
	@Size(max = 255)
	@Nullable
	@Pattern(regexp = "^[A-Za-z\\d\\-\\_\\.\\@]+$")
	public String getSlug() {
		return slug;
	}

	@Nullable
	public Boolean isRestricted() {
		return restricted;
	}

	@Nullable
	public Boolean isPublic() {
		return isPublic;
	}
	

	@Nullable
	public String getDescription() {
		return description;
	}
}

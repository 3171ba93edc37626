/*
 * Defines the read view of a space, with JSON and validation rules on each getter. The
 * interface-level annotation sends Space-typed JSON through SpaceDeserializer.
 */
package com.hcl.products.onetest.gateway.web.api.model.space;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Instant;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

@JsonDeserialize(using = SpaceDeserializer.class)
public interface Space {

	@JsonProperty
	UUID getId();

	@Size(max = 255)
	@NotNull
	@JsonProperty
	String getDisplayName();

	@Size(max = 255)
	@NotBlank
	@Pattern(regexp = "^[A-Za-z][A-Za-z\\d\\-\\_\\.\\@]*$")
	@JsonProperty
	String getSlug();

	@JsonProperty
	Instant getCreationTime();

	@Nullable
	@JsonProperty
	Space getParent();

	@JsonProperty
	Boolean isRestricted();

	@JsonProperty
	Boolean isPublic();

	@Nullable
	@JsonProperty
	String getDescription();
}

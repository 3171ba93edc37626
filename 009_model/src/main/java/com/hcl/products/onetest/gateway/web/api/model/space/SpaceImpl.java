/*
 * Holds a space read from JSON or built in code. It has no setters, so its values stay fixed after
 * construction. Equality, hashing and toString all include the parent, so each recurses up the
 * parent chain.
 */
package com.hcl.products.onetest.gateway.web.api.model.space;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * Forces Jackson's default bean deserializer, overriding the SpaceDeserializer declared on Space.
 * Without it, SpaceDeserializer's own treeToValue into SpaceImpl would be routed back into itself.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class SpaceImpl implements Space {
	
	private final UUID id;
	
	@NotNull
	private final String displayName;
	
	@NotBlank
	@Schema(required = true)
	private final String slug;
	
	@NotNull
	private Boolean restricted;
	
	@NotNull
	private Boolean isPublic;
	
	private String description;
	
	private final Instant creationTime;
	
	/**
	 * Sends the parent through SpaceDeserializer, so a parent with the nil id becomes RootSpace.
	 */
	@JsonDeserialize(using=SpaceDeserializer.class)
	private final Space parent;
	
	/**
	 * The keys name and created are accepted for displayName and creationTime, and public fills
	 * isPublic. Any key not sent leaves its field null; the constraints apply only when a
	 * validator runs.
	 */
	@JsonCreator
	public SpaceImpl(
				@JsonProperty("id")           UUID id, 
				@JsonAlias("name")@JsonProperty("displayName")  String displayName, 
				@JsonProperty("slug")         String slug, 
				@JsonAlias("created")
	@JsonProperty("creationTime")  Instant creationTime,  
				@JsonProperty("parent")       Space parent,
				@JsonProperty("description")       String description,
				@JsonProperty("restricted")        Boolean restricted,
				@JsonProperty("public")            Boolean isPublic) {
		this.id           = id;
		this.displayName  = displayName;
		this.slug         = slug;
		this.creationTime = creationTime;
		this.parent       = parent;
		this.restricted   = restricted;
		this.isPublic     = isPublic;
		this.description = description;
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	@Pattern(regexp = "^[A-Za-z][A-Za-z\\d\\-\\_\\.\\@]*$")
	public String getSlug() {
		return slug;
	}

	@Override
	public Instant getCreationTime() {
		return creationTime;
	}

	@Override
	public Space getParent() {
		return parent;
	}

	@Override
	public Boolean isRestricted() {
		return restricted;
	}
	

	@Override
	public Boolean isPublic() {
		return isPublic;
	}
	
	@Override
	public String toString() {
		return "SpaceImpl [id=" + id + ", displayName=" + displayName + ", slug=" + slug + ", creationTime="
				+ creationTime + ", description=" + description + ", parent=" + parent + ", restricted=" + restricted
				+ ", public=" + isPublic + "]";
	}

	@Override
	public int hashCode() {
		// Hashes every ancestor in turn. A RootSpace parent ends the chain with its identity hash.
		return Objects.hash(id, displayName, slug, creationTime, parent, isRestricted(), isPublic(), getDescription());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact-class check: a SpaceImpl with the nil id never equals RootSpace.instance().
		// RootSpace.is, which compares ids, matches both.
		if (obj == null || (this.getClass() != obj.getClass())) { 
			return false; 
		}
		SpaceImpl other = (SpaceImpl) obj;
		
		
		return Objects.equals(getId(), other.getId()) && 
				Objects.equals(getDisplayName(), other.getDisplayName()) && 
				Objects.equals(getSlug(), other.getSlug()) &&
				Objects.equals(getCreationTime(), other.getCreationTime()) && 
				Objects.equals(isRestricted(), other.isRestricted()) && 
				Objects.equals(isPublic(), other.isPublic()) && 
				Objects.equals(getDescription(), other.getDescription()) &&
				Objects.equals(getParent(), other.getParent());
			
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	
}

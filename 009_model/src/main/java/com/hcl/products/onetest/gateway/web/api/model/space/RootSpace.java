/*
 * Represents the root of the space tree as one shared instance whose values are all constant: the
 * nil UUID as id, the slug root, and Instant.MIN as creation time. getParent returns the root
 * itself, so walks up the parent chain never reach null and must stop by testing is().
 */
package com.hcl.products.onetest.gateway.web.api.model.space;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.Instant;
import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public final class RootSpace implements Space {

    private static final RootSpace SINGLETON = new RootSpace();

    private static final String DISPLAY_NAME = "Root";

    private static final String SLUG = "root";

    private static final UUID NIL_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");

    @Override
    @NotNull
    public UUID getId() {
        return NIL_UUID;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    @NotBlank
    @Pattern(regexp = "^[A-Za-z\\d\\-\\_\\.\\@]+$")
    public String getSlug() {
        return SLUG;
    }

    @Override
    @NotNull
    public Instant getCreationTime() {
        return Instant.MIN;
    }

    @Override
    @JsonIgnore
    public Space getParent() {
        return instance();
    }

    public static final Space instance() {
        return SINGLETON;
    }

    /**
     * Identifies the root by id alone, so a SpaceImpl holding the nil UUID also counts. A null
     * space throws NullPointerException.
     */
    public static final boolean is(Space space) {
        return NIL_UUID.equals(space.getId());
    }

	@Override
	public Boolean isRestricted() {
		return false;
	}
	

	@Override
	public Boolean isPublic() {
		return true;
	}
	
	@Override
	public String getDescription() {
		return "Root Space";
	}
	
}

package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether the resource is added (created), modified (edited) or deleted compared with another
 * version of the project. A status of `none` indicates that the two versions has no difference in
 * this specific resource. <bt> Example: `modified`.
 *
 */
public enum AssetChange {
    @JsonProperty("creation")
    CREATION, @JsonProperty("modification")
    MODIFICATION, @JsonProperty("deletion")
    DELETION, @JsonProperty("none")
    NONE;

    @Override
    public String toString() {
        // Gives the lower-case constant name, which matches the JSON names of all four values,
        // e.g. MODIFICATION prints as "modification".
        return name().toLowerCase();
    }
}

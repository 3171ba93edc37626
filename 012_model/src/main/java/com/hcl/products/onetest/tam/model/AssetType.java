package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The asset type
 */
public enum AssetType {
    @JsonProperty("generic")
    GENERIC("generic resource", "generic resources"), 
    @JsonProperty("project")
    PROJECT("desktop project", "desktop projects"), 
    @JsonProperty("dataset")
    DATASET("dataset", "datasets"), 
    @JsonProperty("environment")
    ENVIRONMENT("environment", "environments"), 
    @JsonProperty("executable")
    EXECUTABLE("executable", "executables"), 
    @JsonProperty("configuration")
    CONFIGURATION("config file", "config files"), 
    @JsonProperty("system_model")
    SYSTEM_MODEL("system model", "system models");

    /** Singular form of the resource type */
    private final String singular;

    /** Plural form of the resource type */
    private final String plural;

    /**
     * @param singular singular form of resource type
     * @param plural plural form of resource type
     */
    private AssetType(String singular, String plural) {
        this.singular = singular;
        this.plural = plural;
    }

    /**
     * @param count number of elements.
     * @return string form of resource type qualified with count of element and appropriately converted
     *         to singular or plural form of resource type. e.g. ({2, GENERIC} > 2 generic resources)
     */
    public String toCountString(int count) {
        // Only exactly 1 takes the singular; 0 and negative counts take the plural, e.g. 0 gives
        // "0 datasets" and 1 gives "1 dataset".
        return count == 1 ? "1 " + singular : count + " " + plural;
    }
}

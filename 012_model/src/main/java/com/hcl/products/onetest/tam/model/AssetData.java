package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The data associated with the asset
 */
@JsonDeserialize(builder = AssetData.Builder.class)
public class AssetData {

    /**
     * The type of data associated with the asset. For example, weblx:har, weblx:datapool
     */
    private final String externalType;

    /**
     * The size of data
     */
    private final long value;

    /**
     * Additional details about the asset, such as when it is first recorded or scripted or when last
     * changed. The actual properties in this field depends on the `external_type`.
     */
    private final Map<String, String> details;

    /**
     * The details map is shared with the builder, not copied, so adding details to the builder
     * after build() also changes this instance.
     */
    private AssetData(Builder builder) {
        externalType = builder.externalType;
        value = builder.value;
        details = builder.details;
    }

    @JsonGetter("external_type")
    public String getExternalType() {
        return externalType;
    }

    @JsonGetter("value")
    public long getValue() {
        return value;
    }

    @JsonGetter("details")
    public Map<String, String> getDetails() {
        return details;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, value included.
        return Objects.hash(details, externalType, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AssetData other = (AssetData) obj;
        return Objects.equals(details, other.details) && Objects.equals(externalType, other.externalType)
                && value == other.value;
    }

    @Override
    public String toString() {
        return String.format("AssetData [externalType=%s, value=%s, details=%s]", externalType, value, details);
    }

    /**
     * externalType and value are required up front; details start empty and are added one at a
     * time.
     */
    public static Builder builder(String externalType, long value) {
        return new Builder(externalType, value);
    }

    public static class Builder {

        private final String externalType;

        private final long value;

        private final Map<String, String> details = new LinkedHashMap<>();

        protected Builder(String externalType, long value) {
            this.externalType = externalType;
            this.value = value;
        }

        /**
         * Used by Jackson for deserialization; a JSON body without "details" passes null here, and
         * the details then stay empty.
         */
        @JsonCreator
        Builder(@JsonProperty("external_type") String externalType, @JsonProperty("value") long value,
            @JsonProperty("details") Map<String, String> details) {
            this.externalType = externalType;
            this.value = value;
            // Copies into the builder's own ordered map, so entries keep their JSON order.
            if (details != null) {
                this.details.putAll(details);
            }
        }

        public Builder addDetail(String key, String value) {
            details.put(key, value);
            return this;
        }

        public AssetData build() {
            return new AssetData(this);
        }
    }
}

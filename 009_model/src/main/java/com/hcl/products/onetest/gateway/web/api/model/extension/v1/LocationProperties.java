/*
 * One placement rule for inserting a UI element into a list, a Location plus an optional string
 * argument, mapped to JSON by Jackson. The nested Location enum maps lower-case JSON words to
 * constants. FIRST and LAST are prebuilt shared instances for the cases that need no data.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Deprecated
public class LocationProperties {

    @JsonProperty(value = "location", required = true)
    @Schema(description = "Required location to insert element in a list")
    @NotNull
    private LocationProperties.Location location = null;

    /**
     * Always a string, even for "at", where the schema expects a number. Nothing here parses or
     * checks it against the chosen location.
     */
    @JsonProperty(value = "data")
    @Schema(description = "Depending on location used, data may be required or not. 'before', 'after'' location require item's id, "
            + "'at' require a number, "
            + "'first','last' do not require data")
    private String data = null;


    @JsonCreator
    public LocationProperties(@JsonProperty(value = "location") LocationProperties.Location location,
                              @JsonProperty(value = "data") String data) {
        this.location = location;
        this.data = data;
    }

    /**
     * Static shared instances. Because setData and setLocation exist, changing one would change it
     * for every list that holds it, including those made by LocationBuilder.first() and last().
     */
    public final static LocationProperties FIRST = new LocationProperties(Location.FIRST, null);
    public final static LocationProperties LAST = new LocationProperties(Location.LAST, null);

    /**
     * MenuItem insertion, BEFORE data means a MenuItem id, AFTER data means a MenuItem id
     */
    public enum Location {

        AFTER("after"),
        BEFORE("before"),
        AT("at"),
        FIRST("first"),
        LAST("last");

        private String value;

        Location(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Exact, case-sensitive match on the lower-case value. "after" gives AFTER, while "After"
         * or null throw IllegalArgumentException and make the Jackson read fail.
         */
        @JsonCreator
        public static LocationProperties.Location fromValue(String text) {
            for (LocationProperties.Location b : LocationProperties.Location.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + text + "'");
        }
    }

    public String getData() {
        return data;
    }

    public LocationProperties.Location getLocation() {
        return location;
    }

    public LocationProperties() {

    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLocation(LocationProperties.Location location) {
        this.location = location;
    }


    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}

/*
 * One positioning rule for inserting a menu element: a Location keyword plus an optional data
 * string whose meaning depends on the keyword. The nested enum reads and writes the lowercase JSON
 * token.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

public class LocationProperties {
  /**
   * Shared instances used by LocationBuilder.first() and last(); the setters make them mutable, so
   * any change affects every list holding them.
   */
  public static final LocationProperties FIRST = new LocationProperties(Location.FIRST, null);
  public static final LocationProperties LAST = new LocationProperties(Location.LAST, null);

  @JsonProperty(value = "location", required = true)
  @Schema(description = "Required location to insert element in a list")
  @NotNull
  private Location location = null;

  @JsonProperty("data")
  @Schema(description = "Depending on location used, data may be required or not. 'before', 'after'' location require item's id, 'at' require a number, 'first','last' do not require data")
  private String data = null;

  /**
   * data stays a string even for 'at', where it holds a number such as "2"; nothing here parses it
   * or checks that it suits the location.
   */
  @JsonCreator
  public LocationProperties(@JsonProperty("location") Location location, @JsonProperty("data") String data) {
    this.location = location;
    this.data = data;
  }

  public String getData() {
    return data;
  }

  public Location getLocation() {
    return location;
  }

  /**
   * Leaves location and data null for setter-based filling.
   */
  public LocationProperties() {
  }

  public void setData(String data) {
    this.data = data;
  }

  public void setLocation(Location location) {
    this.location = location;
  }

  public enum Location {
    AFTER("after"),
    BEFORE("before"),
    AT("at"),
    FIRST("first"),
    LAST("last");

    private String value;

    private Location(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return this.value;
    }

    /**
     * Case-sensitive lookup: "after" maps to AFTER, while "After" or null throws
     * IllegalArgumentException.
     */
    @JsonCreator
    public static Location fromValue(String text) {
      for (Location b : Location.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + text + "'");
    }
  }
}

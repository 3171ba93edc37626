/*
 * Fluent helper that collects LocationProperties into the ordered list used as an element's
 * 'where' value. Entries keep insertion order, and build hands the list over and resets the
 * builder so it can be reused.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import java.util.ArrayList;
import java.util.List;

public class LocationBuilder {
  private List<LocationProperties> elements = null;

  public LocationBuilder() {
  }

  /**
   * Same as an empty builder followed by add(location, data); e.g. (AFTER, "settings") starts with
   * one entry.
   */
  public LocationBuilder(LocationProperties.Location location, String data) {
    add(location, data);
  }

  public LocationBuilder(LocationProperties.Location location) {
    add(location, null);
  }

  /**
   * The list is created lazily on the first add, so a builder that never receives an entry holds
   * null.
   */
  public LocationBuilder add(LocationProperties element) {
    if (elements == null) {
      elements = new ArrayList<>();
    }
    elements.add(element);
    return this;
  }

  public LocationBuilder add(LocationProperties.Location location, String data) {
    return add(new LocationProperties(location, data));
  }

  public LocationBuilder add(LocationProperties.Location location) {
    return add(new LocationProperties(location, null));
  }

  /**
   * Hands over ownership: the builder forgets the list, so later add calls start a new one; on an
   * empty builder this returns null, not an empty list.
   */
  public List<LocationProperties> build() {
    List<LocationProperties> list = elements;
    elements = null;
    return list;
  }

  public static List<LocationProperties> build(LocationProperties.Location location, String data) {
    LocationBuilder builder = new LocationBuilder();
    builder.add(location, data);
    return builder.build();
  }

  public static List<LocationProperties> build(LocationProperties.Location location) {
    LocationBuilder builder = new LocationBuilder();
    builder.add(location, null);
    return builder.build();
  }

  /**
   * Each call returns a new list, but its entry is the shared FIRST constant, so calling setData
   * on it changes every list built this way.
   */
  public static List<LocationProperties> first() {
    LocationBuilder builder = new LocationBuilder();
    builder.add(LocationProperties.FIRST);
    return builder.build();
  }

  public static List<LocationProperties> last() {
    LocationBuilder builder = new LocationBuilder();
    builder.add(LocationProperties.LAST);
    return builder.build();
  }
}

/*
 * Small fluent helper that collects LocationProperties entries into the ordered list used for an
 * element's "where" field. Entries are kept in the order they are added. Static shortcuts build
 * one-entry lists for common cases.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LocationBuilder {

    /**
     * Null until the first add and again after each build, so a builder can be reused.
     */
    private List<LocationProperties> elements;

    public LocationBuilder() {

    }

    public LocationBuilder(LocationProperties.Location location, String data) {
        add(location, data);
    }

    public LocationBuilder(LocationProperties.Location location) {
        add(location, null);
    }

    /**
     * Creates the list on first use and appends, even for a null element or a duplicate. It
     * returns the builder so calls can be chained.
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
     * Returns a list of elements and reset internal list
     */
    public List<LocationProperties> build() {
        // Hands over the list itself and drops the builder's reference, so the next add starts a
        // new list. A fresh builder, or a second build in a row, returns null instead of an empty
        // list.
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
     * Each call returns a new one-entry list, but the entry is the shared LocationProperties.FIRST
     * instance, not a copy. last() works the same way with LAST.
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

/*
 * Fluent helper that collects QueryStringElement entries in insertion order for
 * IFrameExtensionElement's uriQueryString field.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class QueryStringBuilder {
    private List<QueryStringElement> elements = new ArrayList<>();

    public QueryStringBuilder() {

    }

    public QueryStringBuilder add(QueryStringElement element) {
        elements.add(element);
        return this;
    }

    public QueryStringBuilder add(String field, String valueOf, String value) {
        return add(new QueryStringElement(field, valueOf, value));
    }

    public QueryStringBuilder add(String field, String valueOf) {
        return add(new QueryStringElement(field, valueOf));
    }

    /**
     * Returns the collected list and starts a new empty one, so later adds do not affect the
     * result. Unlike LocationBuilder, an empty builder yields an empty list, not null.
     */
    public List<QueryStringElement> build() {
        List<QueryStringElement> list = elements;
        elements = new ArrayList<>();
        return list;
    }

}

/*
 * Fluent helper that collects QueryStringElement entries, in order, for an element's
 * uriQueryString.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import java.util.ArrayList;
import java.util.List;

public class QueryStringBuilder {
  private List<QueryStringElement> elements = null;

  public QueryStringBuilder() {

  }

  /**
   * The list is created on the first add only.
   */
  public QueryStringBuilder add(QueryStringElement element) {
    if (elements == null) {
      elements = new ArrayList<>();
    }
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
   * Hands the list over and resets the builder, so the next add starts a new list; returns null if
   * nothing was added.
   */
  public List<QueryStringElement> build() {
    List<QueryStringElement> list = elements;
    elements = null;
    return list;
  }

}

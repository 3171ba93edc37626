/*
 * Kinds of database entity, each mapped to a lowercase name that serves as its JSON form.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum DatabaseEntityType
{
  TABLE("table"),
  VIEW("view"),
  UNKNOWN("unknown");

  private final String type;

  DatabaseEntityType(String type)
  {
    this.type = type;
  }

  @Override
  @JsonValue
  public String toString()
  {
    return this.type;
  }

  /**
   * Matches the name ignoring case, so "VIEW" gives VIEW; unmatched or null input returns null,
   * not UNKNOWN.
   */
  @JsonCreator
  public static final DatabaseEntityType from(String type)
  {
    for (DatabaseEntityType i : DatabaseEntityType.values())
    {
      if (i.type.equalsIgnoreCase(type))
      {
        return i;
      }
    }
    return null;
  }
}

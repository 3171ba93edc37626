/*
 * Request body that maps a connection to a security classification or clears it, carrying the
 * classification ID and the database password. The constructor rejects the one disallowed pairing,
 * so an instance never holds an ID without a password.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;
import com.hcl.products.onetest.datasets.model.errors.FieldNotProvided;

import io.swagger.v3.oas.annotations.media.Schema;

public final class DatabaseClassification
{
  private final String classificationId;

  private final String password;

  @JsonCreator

  public DatabaseClassification(@Nullable @JsonProperty("classificationId") String classificationId,
                                @Nullable @JsonProperty("password") String password
  )
  {
    // If classification ID != null, password cannot also be null.
    if (classificationId != null && password == null)
      throw new FieldNotProvided("password");

    // Reached only for an allowed pairing: both null, both set, or a password with a null ID. For
    // example, ID "c1" with a null password throws FieldNotProvided naming "password" before any
    // field is assigned.
    this.classificationId = classificationId;
    this.password = password;
  }

  @JsonProperty("classificationId")
  @Nullable
  @Schema(description = "The data security classification this connection should be mapped to. Setting this to null will remove the classification.")
  public String getClassificationId()
  {
    return this.classificationId;
  }

  @JsonProperty("password")
  @Nullable
  @Schema(description = "The database password. Can only be null if classificationId is also null (removing the classification).")
  public String getPassword()
  {
    return this.password;
  }
}

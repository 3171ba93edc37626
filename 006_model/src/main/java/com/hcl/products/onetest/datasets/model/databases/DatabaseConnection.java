/*
 * Immutable record of a saved database connection, with its driver, URL, credentials, optional SSL
 * certificate, security flag, classification and owner. Instances come from the Jackson creator or
 * from DatabaseConnectionBuilder, whose build passes its fourteen fields to that constructor in
 * the same order. toBuilder copies an existing instance into a builder, so a caller can change a
 * few fields and build a new one. The password, cert and cert-password getters are excluded from
 * serialized output, and equals and hashCode work over one shared set of twelve fields.
 */
package com.hcl.products.onetest.datasets.model.databases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import java.util.Objects;

public final class DatabaseConnection
{
  private final String id;

  private final String name;

  private final String driver;

  private final String driverName;

  private final String url;

  private final String username;

  private final String password;

  private final String schema;

  private final String description;

  private final String cert;

  private final String certPassword;

  /**
   * Kept as a nullable Boolean so an absent value stays distinct from false; isSecurePrimitive
   * turns it into a primitive.
   */
  private final Boolean secure;

  private final String classificationId;

  private final String ownerId;

  /**
   * Stores every argument unchanged with no null or blank checks; the NotBlank and NotNull marks
   * on the getters take effect only when a caller runs bean validation.
   */
  @JsonCreator
  public DatabaseConnection(@JsonProperty("id") String id,
                            @JsonProperty("name") String name,
                            @JsonProperty("driver") String driver,
                            @JsonProperty("driverName") String driverName,
                            @JsonProperty("url") String url,
                            @JsonProperty("username") String username,
                            @JsonProperty("password") String password,
                            @JsonProperty("schema") String schema,
                            @JsonProperty("description") String description,
                            @JsonProperty("cert") String cert,
                            @JsonProperty("certPassword") String certPassword,
                            @JsonProperty("secure") Boolean secure,
                            @JsonProperty("classificationId") String classificationId,
                            @JsonProperty("ownerId") String ownerId)
  {
    this.id = id;
    this.name = name;
    this.driver = driver;
    this.driverName = driverName;
    this.url = url;
    this.username = username;
    this.password = password;
    this.schema = schema;
    this.description = description;
    this.cert = cert;
    this.certPassword = certPassword;
    this.secure = secure;
    this.classificationId = classificationId;
    this.ownerId = ownerId;
  }

  /**
   * Starts from an empty builder in which every field is null.
   */
  public static DatabaseConnectionBuilder builder()
  {
    return new DatabaseConnectionBuilder();
  }

  /**
   * Seeds a builder with all fourteen values of this instance, including cert and secure, so the
   * built copy differs only where setters are called afterwards.
   */
  public DatabaseConnectionBuilder toBuilder()
  {
    return new DatabaseConnectionBuilder(this);
  }

  @JsonProperty("id")
  @Nullable
  @Schema(description = "A unique ID for the db connection (read-only)")
  public String getId()
  {
    return id;
  }

  @JsonProperty("name")
  @NotBlank
  @Schema(description = "Name of the db connection")
  public String getName()
  {
    return name;
  }

  @JsonProperty("driver")
  @NotBlank
  @Schema(description = "The unique ID of the database driver to use")
  public String getDriver()
  {
    return driver;
  }

  @JsonProperty("driverName")
  @Nullable
  @Schema(description = "The display name of the database driver to use")
  public String getDriverName()
  {
    return driverName;
  }

  @JsonProperty("url")
  @NotBlank
  @Schema(description = "The URI to connect to the db")
  public String getUrl()
  {
    return url;
  }

  @JsonProperty("username")
  @NotNull // Blank is allowed but null is not
  @Schema(description = "Database credentials (username)")
  public String getUsername()
  {
    return username;
  }

  /**
   * Excluded from serialized output by JsonIgnore, so the password is not written back when the
   * connection is serialized.
   */
  @JsonIgnore
  @Nullable
  @Schema(description = "Database credentials (password)")
  public String getPassword()
  {
    return password;
  }

  @JsonProperty("schema")
  @Nullable
  @Schema(description = "The name of the schema to use (if not default)")
  public String getSchema()
  {
    return schema;
  }

  @JsonProperty("description")
  @Nullable
  @Schema(description = "Description of the database (optional)")
  public String getDescription()
  {
    return description;
  }

  /**
   * Hidden from serialized output, like the two password getters.
   */
  @JsonIgnore
  @Nullable
  @Schema(description = "SSL cert (if applicable)")
  public String getCert()
  {
    return cert;
  }

  /**
   * Returns the certPassword field; the getter name differs from the property name used by the
   * constructor and the builder.
   */
  @JsonIgnore
  @Nullable
  @Schema(description = "SSL cert password (if applicable)")
  public String getCertPwd()
  {
    return certPassword;
  }

  /**
   * Returns the raw value, which may be null; use isSecurePrimitive where null must count as
   * secure.
   */
  @JsonProperty("secure")
  @Nullable
  @Schema(description = "Whether the database connection must be protected by a security classification")
  public Boolean isSecure()
  {
    return secure;
  }

  /**
   * Anything other than an explicit false counts as secure: TRUE gives true, null gives true,
   * FALSE gives false.
   */
  @JsonIgnore
  public boolean isSecurePrimitive()
  {
    return !Boolean.FALSE.equals(secure); // null is considered secure
  }

  @JsonProperty("classificationId")
  @Nullable
  @Schema(description = "The data security classification this connection is mapped to (if applicable)")
  public String getClassificationId()
  {
    return classificationId;
  }

  @JsonProperty("ownerId")
  @Nullable
  @Schema(description = "The user ID of the creator/owner of this connection")
  public String getOwnerId()
  {
    return ownerId;
  }

  /**
   * Hashes the same twelve fields that equals compares, so equal connections always share a hash
   * code; a field added to one method must be added to the other.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(id, name, driver, driverName, url, username, password, schema, description, certPassword,
                        classificationId, ownerId);
  }

  @Override
  public boolean equals(Object obj)
  {
    // A shared reference returns before any field is compared.
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Uses an exact class comparison; the class is final, so no subclass instance can get past
    // this check.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    DatabaseConnection other = (DatabaseConnection) obj;
    // Compares field by field with Objects.equals, which treats two nulls as equal.
    return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(driver, other.driver)
      && Objects.equals(driverName, other.driverName) && Objects.equals(url, other.url)
      && Objects.equals(username, other.username) && Objects.equals(password, other.password)
      && Objects.equals(schema, other.schema) && Objects.equals(description, other.description)
      && Objects.equals(certPassword, other.certPassword)
      && Objects.equals(classificationId, other.classificationId) && Objects.equals(ownerId, other.ownerId);
  }

  /**
   * Mutable, chainable builder holding one pending value per connection field. Each setter
   * overwrites its field and returns the same builder, and build performs no validation.
   */
  public static final class DatabaseConnectionBuilder
  {
    private String id;

    private String name;

    private String driver;

    private String driverName;

    private String url;

    private String username;

    private String password;

    private String schema;

    private String description;

    private String cert;

    private String certPassword;

    private Boolean secure;

    private String classificationId;

    private String ownerId;

    /**
     * Package-private, so code outside the package gets builders through
     * DatabaseConnection.builder.
     */
    DatabaseConnectionBuilder()
    {
    }

    /**
     * Reads every field through the source's getters; getCertPwd supplies certPassword, and
     * isSecure supplies the nullable secure value rather than the primitive form.
     */
    private DatabaseConnectionBuilder(DatabaseConnection source)
    {
      id = source.getId();
      name = source.getName();
      driver = source.getDriver();
      driverName = source.getDriverName();
      url = source.getUrl();
      username = source.getUsername();
      password = source.getPassword();
      schema = source.getSchema();
      description = source.getDescription();
      cert = source.getCert();
      certPassword = source.getCertPwd();
      secure = source.isSecure();
      classificationId = source.getClassificationId();
      ownerId = source.getOwnerId();
    }

    public DatabaseConnectionBuilder id(String id)
    {
      this.id = id;
      return this;
    }

    public DatabaseConnectionBuilder name(String name)
    {
      this.name = name;
      return this;
    }

    public DatabaseConnectionBuilder driver(String driver)
    {
      this.driver = driver;
      return this;
    }

    public DatabaseConnectionBuilder driverName(String driverName)
    {
      this.driverName = driverName;
      return this;
    }

    public DatabaseConnectionBuilder url(String url)
    {
      this.url = url;
      return this;
    }

    public DatabaseConnectionBuilder username(String username)
    {
      this.username = username;
      return this;
    }

    public DatabaseConnectionBuilder password(String password)
    {
      this.password = password;
      return this;
    }

    public DatabaseConnectionBuilder schema(String schema)
    {
      this.schema = schema;
      return this;
    }

    public DatabaseConnectionBuilder description(String description)
    {
      this.description = description;
      return this;
    }

    public DatabaseConnectionBuilder cert(String cert)
    {
      this.cert = cert;
      return this;
    }

    public DatabaseConnectionBuilder certPassword(String certPassword)
    {
      this.certPassword = certPassword;
      return this;
    }

    public DatabaseConnectionBuilder secure(Boolean secure)
    {
      this.secure = secure;
      return this;
    }

    public DatabaseConnectionBuilder classificationId(String classificationId)
    {
      this.classificationId = classificationId;
      return this;
    }

    public DatabaseConnectionBuilder ownerId(String ownerId)
    {
      this.ownerId = ownerId;
      return this;
    }

    /**
     * Creates a new DatabaseConnection on each call, so one builder can produce several
     * independent instances. The argument order must match the constructor, because the string
     * parameters share one type and a swap would still compile.
     */
    public DatabaseConnection build()
    {
      return new DatabaseConnection(id, name, driver, driverName, url, username, password, schema, description,
                                    cert, certPassword, secure, classificationId, ownerId);
    }
  }
}

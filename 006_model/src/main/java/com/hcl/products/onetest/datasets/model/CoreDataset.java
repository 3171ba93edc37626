package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Unknown JSON properties are ignored, so payloads with extra dataset fields still deserialize
 * into this subset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class CoreDataset {
  
  @NotNull
  private final String projectId;

  private final String classificationName;

  private final String canonicalPath;

  private final String originType;

  private final String classificationId;

  @JsonCreator
  public CoreDataset(
      @JsonProperty("projectId") @NotNull String projectId,
      @JsonProperty("classificationName") @Nullable String classificationName,
      @JsonProperty("canonicalPath") @Nullable String canonicalPath,
      @JsonProperty("originType") @Nullable String originType,
      @JsonProperty("classificationId") @Nullable String classificationId) {
    this.projectId = projectId;
    this.classificationName = classificationName;
    this.canonicalPath = canonicalPath;
    this.originType = originType;
    this.classificationId = classificationId;
  }

  /**
   * @return a new, empty builder instance
   */
  public static CoreDatasetBuilder builder() {
    return new CoreDatasetBuilder();
  }
  
  /**
   * Copies the shared fields from a full Dataset; throws NullPointerException if its projectId is
   * null.
   */
  public static CoreDatasetBuilder builder(Dataset ds) {
    return new CoreDatasetBuilder()
        .projectId(ds.getProjectId())
        .classificationName(ds.getClassificationName())
        .canonicalPath(ds.getCanonicalPath())
        .originType(ds.getOriginType())
        .classificationId(ds.getClassificationId());
  }

  public CoreDatasetBuilder toBuilder() {
    return new CoreDatasetBuilder(this);
  }

  /**
   * The id of the server project in which this dataset exists
   *
   * @return projectId
   */
  @JsonProperty("projectId")
  @Schema(description = "The id of the server project in which this dataset exists")
  @NotNull
  public String getProjectId() {
    return projectId;
  }

  /**
   * Classification Name for encryption
   *
   * @return classificationName
   */
  @JsonProperty("classificationName")
  @Schema(description = "Classification Name for encryption")
  @Nullable
  public String getClassificationName() {
    return classificationName;
  }

  /**
   * The canonical path of the dataset (filepath and repo URI)
   *
   * @return canonicalPath
   */
  @JsonProperty("canonicalPath")
  @Schema(description = "The canonical path of the dataset (filepath and repo URI)")
  public String getCanonicalPath() {
    return canonicalPath;
  }

  /**
   * originType is excluded from JSON output, yet the creator still accepts it on input and it
   * takes part in equals and hashCode.
   */
  @JsonIgnore
  @Nullable
  public String getOriginType() {
    return originType;
  }

  /**
   * Get classificationId
   *
   * @return classificationId
   */
  @JsonProperty("classificationId")
  @Nullable
  public String getClassificationId() {
    return classificationId;
  }



  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final CoreDataset other = (CoreDataset) obj;
    // Every field takes part, so two datasets differing only in originType are not equal.
    return Objects.equals(this.classificationId, other.classificationId) && Objects.equals(this.classificationName, other.classificationName) && Objects.equals(this.projectId, other.projectId) && Objects.equals(this.originType, other.originType) && Objects.equals(this.canonicalPath, other.canonicalPath);
  }



  @Override
  public int hashCode() {
    // Uses the same five fields as equals, keeping the equals/hashCode contract.
    return Objects.hash(classificationId, classificationName, originType, projectId, canonicalPath);
  }

  
  /**
   * CoreDataset builder static inner class.
   */
  public static final class CoreDatasetBuilder { 
    private String classificationId;
    
    private String projectId;
    
    private String classificationName;
    
    private String canonicalPath;
    
    private String originType;

    CoreDatasetBuilder() {
    }

    /**
     * Copies all five fields so toBuilder followed by build reproduces an equal instance.
     */
    private CoreDatasetBuilder(CoreDataset source) {
      this.classificationId = source.getClassificationId();
      this.projectId = source.getProjectId();
      this.classificationName = source.getClassificationName();
      this.canonicalPath = source.getCanonicalPath();
      this.originType = source.getOriginType();
    }

    /**
     * Sets the {@code classificationId} and returns a reference to this Builder enabling method chaining.
     *
     * @param classificationId the {@code classificationId} to set
     * @return a reference to this Builder
     */
    public CoreDatasetBuilder classificationId(String classificationId) {
      this.classificationId = classificationId;
      return this;
    }

    /**
     * Sets the {@code projectId} and returns a reference to this Builder enabling method chaining.
     *
     * @param projectId the {@code projectId} to set
     * @return a reference to this Builder
     */
    public CoreDatasetBuilder projectId(String projectId) {
      // Fails at set time, unlike the other setters, so a null projectId is caught where it is
      // passed.
      if (projectId == null) {
        throw new java.lang.NullPointerException("Null projectId");
      }
      this.projectId = projectId;
      return this;
    }

    /**
     * Sets the {@code classificationName} and returns a reference to this Builder enabling method chaining.
     *
     * @param classificationName the {@code classificationName} to set
     * @return a reference to this Builder
     */
    public CoreDatasetBuilder classificationName(String classificationName) {
      this.classificationName = classificationName;
      return this;
    }

    /**
     * Sets the {@code canonicalPath} and returns a reference to this Builder enabling method chaining.
     *
     * @param canonicalPath the {@code canonicalPath} to set
     * @return a reference to this Builder
     */
    public CoreDatasetBuilder canonicalPath(String canonicalPath) {
      this.canonicalPath = canonicalPath;
      return this;
    }

    /**
     * Sets the {@code originType} and returns a reference to this Builder enabling method chaining.
     *
     * @param originType the {@code originType} to set
     * @return a reference to this Builder
     */
    public CoreDatasetBuilder originType(String originType) {
      this.originType = originType;
      return this;
    }

    /**
     * Returns a {@code CoreDataset} built from the parameters previously set.
     *
     * @return a {@code CoreDataset} built with parameters of this {@code CoreDatasetBuilder}
     */
    public CoreDataset build() {
      // Also checked here because a builder from builder() starts with projectId unset.
      if (this.projectId == null) {
        throw new java.lang.IllegalStateException("Missing required property: projectId");
      }
      // canonicalPath may be null in the constructor but is required for a builder-made instance.
      if (this.canonicalPath == null) {
        throw new java.lang.IllegalStateException("Missing required property: canonicalPath");
      }
      return new CoreDataset(projectId, classificationName, canonicalPath, originType, classificationId);
    }
  }
}

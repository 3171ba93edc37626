package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;
import java.util.Objects;

/**
 * A cursor tracks the state of a process navigating through the content of a dataset, including whether or not it has any unsaved changes.
 */
public final class Cursor {
  /**
   * All fields are nullable; the builder and constructor perform no validation.
   */
  private final String cursorId;

  private final String owner;

  private final OffsetDateTime lastActive;

  private final Boolean unsavedChanges;

  private final ShareModeEnum shareMode;

  private final FetchModeEnum fetchMode;

  private final AccessModeEnum accessMode;

  private final Boolean wrap;

  
  /**
   * Jackson uses this constructor, so any field absent from the JSON stays null.
   */
  @JsonCreator
  public Cursor(
		    @JsonProperty("cursorId") String cursorId,
		    @JsonProperty("owner") String owner,
		    @JsonProperty("lastActive") OffsetDateTime lastActive,
		    @JsonProperty("unsavedChanges") Boolean unsavedChanges,
		    @JsonProperty("shareMode") ShareModeEnum shareMode,
		    @JsonProperty("fetchMode") FetchModeEnum fetchMode,
		    @JsonProperty("accessMode") AccessModeEnum accessMode,
		    @JsonProperty("wrap") Boolean wrap) {
	 this.cursorId = cursorId;
	 this.owner = owner;
	 this.lastActive = lastActive;
	 this.unsavedChanges = unsavedChanges;
	 this.shareMode = shareMode;
	 this.fetchMode = fetchMode;
	 this.accessMode = accessMode;
	 this.wrap = wrap;
	}
  
  /**
   * @return a new, empty builder instance
   */
  public static CursorBuilder builder() {
    return new CursorBuilder();
  }
  
  /**
   * Returns a builder prefilled with this cursor's values, so one field can be changed while the
   * rest are kept.
   */
  public CursorBuilder toBuilder() {
    return new CursorBuilder(this);
  }

  /**
   * A unique id for the cursor (within the context of this dataset)
   *
   * @return cursorId
  **/
  @Schema(description = "A unique id for the cursor (within the context of this dataset)")
  @Nullable
  @JsonProperty("cursorId")
  public String getCursorId() {
    return cursorId;
  }

  /**
   * The creator of this cursor
   *
   * @return owner
  **/
  @Schema(description = "The creator of this cursor")
  @Nullable
  @JsonProperty("owner")
  public String getOwner() {
    return owner;
  }

  /**
   * When the cursor was last accessed (if a cursor is inactive for a prolonged period of time the server may automatically discard it)
   *
   * @return lastActive
  **/
  @Schema(description = "When the cursor was last accessed (if a cursor is inactive for a prolonged period of time the server may automatically discard it)")
  @Nullable
  @JsonProperty("lastActive")
  public OffsetDateTime getLastActive() {
    return lastActive;
  }

  /**
   * The server will set this to true if there are currently unsaved changes tracked by this cursor
   *
   * @return unsavedChanges
  **/
  @Schema(description = "The server will set this to true if there are currently unsaved changes tracked by this cursor")
  @Nullable
  @JsonProperty("unsavedChanges")
  public Boolean getUnsavedChanges() {
    return unsavedChanges;
  }

  /**
   * Whether this cursor is currently shared or reserved
   *
   * @return shareMode
  **/
  @Schema(description = "Whether this cursor is currently shared or reserved")
  @Nullable
  @JsonProperty("shareMode")
  public ShareModeEnum getShareMode() {
    return shareMode;
  }

  /**
   * The cursor's behavior when iterating through the data
   *
   * @return fetchMode
  **/
  @Schema(description = "The cursor's behavior when iterating through the data")
  @Nullable
  @JsonProperty("fetchMode")
  public FetchModeEnum getFetchMode() {
    return fetchMode;
  }

  /**
   * Determines how the cursor can interact with the dataset
   *
   * @return accessMode
  **/
  @Schema(description = "Determines how the cursor can interact with the dataset")
  @Nullable
  @JsonProperty("accessMode")
  public AccessModeEnum getAccessMode() {
    return accessMode;
  }

  /**
   * True if wrap at end (loop over) is enabled
   *
   * @return wrap
  **/
  @Schema(description = "True if wrap at end (loop over) is enabled")
  @Nullable
  @JsonProperty("wrap")
  public Boolean getWrap() {
    return wrap;
  }



  /**
   * Returns the hash code.
   */
  @Override
  public int hashCode() {
    // Uses the same eight fields as equals, keeping hash codes consistent with equality.
    return Objects.hash(accessMode, cursorId, fetchMode, lastActive, owner, shareMode, unsavedChanges, wrap);
  }
  
  /**
   * Indicates whether some other object is "equal to" this one.
   * 
   * @param obj the object reference with which to compare.
   * @return true if this object is the same as the obj argument; false otherwise.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final Cursor other = (Cursor) obj;
    // Enum fields are compared by identity, which is sufficient for enum constants; the rest use
    // null-safe Objects.equals.
    return ((this.accessMode == other.accessMode) && Objects.equals(this.cursorId, other.cursorId) && (this.fetchMode == other.fetchMode)
        && Objects.equals(this.lastActive, other.lastActive) && Objects.equals(this.owner, other.owner) && (this.shareMode == other.shareMode)
        && Objects.equals(this.unsavedChanges, other.unsavedChanges) && Objects.equals(this.wrap, other.wrap));
  }

  public static final class CursorBuilder { 

    private String cursorId;
    
    private String owner;
    
    private OffsetDateTime lastActive;
    
    private Boolean unsavedChanges;
    
    private ShareModeEnum shareMode;
    
    private FetchModeEnum fetchMode;
    
    private AccessModeEnum accessMode;
    
    private Boolean wrap;
    
    CursorBuilder() {
    }

    /**
     * Copies every field so an unchanged rebuild equals the source cursor.
     */
    private CursorBuilder(Cursor source) {
      this.cursorId = source.getCursorId();
      this.owner = source.getOwner();
      this.lastActive = source.getLastActive();
      this.unsavedChanges = source.getUnsavedChanges();
      this.shareMode = source.getShareMode();
      this.fetchMode = source.getFetchMode();
      this.accessMode = source.getAccessMode();
      this.wrap = source.getWrap();
    }

    public CursorBuilder cursorId(String cursorId) {
      this.cursorId = cursorId;
      return this;
    }

    public CursorBuilder owner(String owner) {
      this.owner = owner;
      return this;
    }

    public CursorBuilder lastActive(OffsetDateTime lastActive) {
      this.lastActive = lastActive;
      return this;
    }

    public CursorBuilder unsavedChanges(Boolean unsavedChanges) {
      this.unsavedChanges = unsavedChanges;
      return this;
    }

    public CursorBuilder shareMode(ShareModeEnum shareMode) {
      this.shareMode = shareMode;
      return this;
    }

    public CursorBuilder fetchMode(FetchModeEnum fetchMode) {
      this.fetchMode = fetchMode;
      return this;
    }

    public CursorBuilder accessMode(AccessModeEnum accessMode) {
      this.accessMode = accessMode;
      return this;
    }

    public CursorBuilder wrap(Boolean wrap) {
      this.wrap = wrap;
      return this;
    }

    /**
     * No field is required, so an empty builder produces a cursor whose fields are all null.
     */
    public Cursor build() {
      return new Cursor(cursorId, owner, lastActive, unsavedChanges, shareMode, fetchMode, accessMode, wrap);
    }
  }
}

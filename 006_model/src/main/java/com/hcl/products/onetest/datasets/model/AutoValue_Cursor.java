/*
 * Holds an immutable snapshot of eight cursor properties, any of which may be null, behind the
 * Cursor type, and exposes them through getters that carry Jackson property names and Swagger
 * descriptions. Instances come from the nested Builder: callers set any subset of properties, then
 * build passes them all to the private constructor. toBuilder goes the other way, copying an
 * existing Cursor into a fresh Builder so an altered copy can be made. equals and hashCode both
 * cover all eight fields and treat null as a value of its own, so two cursors with the same
 * properties behave as the same key in hash-based collections.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;

import org.springframework.lang.Nullable;

final class AutoValue_Cursor extends Cursor {

  private final String cursorId;

  private final String owner;

  private final OffsetDateTime lastActive;

  private final Boolean unsavedChanges;

  private final ShareModeEnum shareMode;

  private final FetchModeEnum fetchMode;

  private final AccessModeEnum accessMode;

  private final Boolean wrap;

  /**
   * Private, so within this code only Builder.build creates instances; each argument is stored as
   * given, and none is checked for null.
   */
  private AutoValue_Cursor(
          @Nullable String cursorId,
          @Nullable String owner,
          @Nullable OffsetDateTime lastActive,
          @Nullable Boolean unsavedChanges,
          @Nullable ShareModeEnum shareMode,
          @Nullable FetchModeEnum fetchMode,
          @Nullable AccessModeEnum accessMode,
          @Nullable Boolean wrap) {
    this.cursorId = cursorId;
    this.owner = owner;
    this.lastActive = lastActive;
    this.unsavedChanges = unsavedChanges;
    this.shareMode = shareMode;
    this.fetchMode = fetchMode;
    this.accessMode = accessMode;
    this.wrap = wrap;
  }

  @Schema(description = "A unique id for the cursor (within the context of this dataset)")
  @JsonProperty("cursorId")
  @Nullable
  @Override
  public String getCursorId() {
    return cursorId;
  }

  @Schema(description = "The creator of this cursor")
  @JsonProperty("owner")
  @Nullable
  @Override
  public String getOwner() {
    return owner;
  }

  @Schema(
      description =
          "When the cursor was last accessed (if a cursor is inactive for a prolonged period of time the server may automatically discard it)")
  @JsonProperty("lastActive")
  @Nullable
  @Override
  public OffsetDateTime getLastActive() {
    return lastActive;
  }

  @Schema(
      description = "The server will set this to true if there are currently unsaved changes tracked by this cursor")
  @JsonProperty("unsavedChanges")
  @Nullable
  @Override
  public Boolean getUnsavedChanges() {
    return unsavedChanges;
  }

  @Schema(description = "Whether this cursor is currently shared or reserved")
  @JsonProperty("shareMode")
  @Nullable
  @Override
  public ShareModeEnum getShareMode() {
    return shareMode;
  }

  @Schema(description = "The cursor's behavior when iterating through the data")
  @JsonProperty("fetchMode")
  @Nullable
  @Override
  public FetchModeEnum getFetchMode() {
    return fetchMode;
  }

  @Schema(description = "Determines how the cursor can interact with the dataset")
  @JsonProperty("accessMode")
  @Nullable
  @Override
  public AccessModeEnum getAccessMode() {
    return accessMode;
  }

  @Schema(description = "True if wrap at end (loop over) is enabled")
  @JsonProperty("wrap")
  @Nullable
  @Override
  public Boolean getWrap() {
    return wrap;
  }

  @Override
  public String toString() {
    // String concatenation prints unset fields as the text null, so a cursor built with only
    // cursorId set still lists all eight names, for example "wrap=null".
    return "Cursor{"
        + "cursorId=" + cursorId + ", "
        + "owner=" + owner + ", "
        + "lastActive=" + lastActive + ", "
        + "unsavedChanges=" + unsavedChanges + ", "
        + "shareMode=" + shareMode + ", "
        + "fetchMode=" + fetchMode + ", "
        + "accessMode=" + accessMode + ", "
        + "wrap=" + wrap
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Cursor, not just this class, and reads the other side through its getters, so a
    // different Cursor implementation with equal properties compares equal.
    if (o instanceof Cursor) {
      Cursor that = (Cursor) o;
      // For each field, null matches only null; otherwise the field's own equals decides. For
      // lastActive this is OffsetDateTime.equals, which also compares the offset, so the same
      // instant written with different offsets is not equal.
      return (this.cursorId == null ? that.getCursorId() == null : this.cursorId.equals(that.getCursorId()))
          && (this.owner == null ? that.getOwner() == null : this.owner.equals(that.getOwner()))
          && (this.lastActive == null ? that.getLastActive() == null : this.lastActive.equals(that.getLastActive()))
          && (this.unsavedChanges == null ? that.getUnsavedChanges() == null : this.unsavedChanges.equals(that.getUnsavedChanges()))
          && (this.shareMode == null ? that.getShareMode() == null : this.shareMode.equals(that.getShareMode()))
          && (this.fetchMode == null ? that.getFetchMode() == null : this.fetchMode.equals(that.getFetchMode()))
          && (this.accessMode == null ? that.getAccessMode() == null : this.accessMode.equals(that.getAccessMode()))
          && (this.wrap == null ? that.getWrap() == null : this.wrap.equals(that.getWrap()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash, using
    // 0 for null. Overflow wraps silently. Because each step multiplies before mixing, swapping
    // the values of two fields of the same type changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (cursorId == null) ? 0 : cursorId.hashCode();
    h$ *= 1000003;
    h$ ^= (owner == null) ? 0 : owner.hashCode();
    h$ *= 1000003;
    h$ ^= (lastActive == null) ? 0 : lastActive.hashCode();
    h$ *= 1000003;
    h$ ^= (unsavedChanges == null) ? 0 : unsavedChanges.hashCode();
    h$ *= 1000003;
    h$ ^= (shareMode == null) ? 0 : shareMode.hashCode();
    h$ *= 1000003;
    h$ ^= (fetchMode == null) ? 0 : fetchMode.hashCode();
    h$ *= 1000003;
    h$ ^= (accessMode == null) ? 0 : accessMode.hashCode();
    h$ *= 1000003;
    h$ ^= (wrap == null) ? 0 : wrap.hashCode();
    return h$;
  }

  @Override
  public Cursor.Builder toBuilder() {
    // The new builder gets its own copy of the field references, so setters called on it never
    // change this instance.
    return new Builder(this);
  }

  /**
   * Mutable staging area for a Cursor; every field starts null and build requires none of them to
   * be set.
   */
  static final class Builder implements Cursor.Builder {
    private String cursorId;
    private String owner;
    private OffsetDateTime lastActive;
    private Boolean unsavedChanges;
    private ShareModeEnum shareMode;
    private FetchModeEnum fetchMode;
    private AccessModeEnum accessMode;
    private Boolean wrap;
    Builder() {
    }
    /**
     * Reads through the getters, so any Cursor implementation can be the source, not only this
     * class.
     */
    private Builder(Cursor source) {
      this.cursorId = source.getCursorId();
      this.owner = source.getOwner();
      this.lastActive = source.getLastActive();
      this.unsavedChanges = source.getUnsavedChanges();
      this.shareMode = source.getShareMode();
      this.fetchMode = source.getFetchMode();
      this.accessMode = source.getAccessMode();
      this.wrap = source.getWrap();
    }

    /**
     * Each setter accepts null, overwrites any earlier value and returns this builder so calls can
     * be chained.
     */
    @Override
    public Cursor.Builder cursorId(String cursorId) {
      this.cursorId = cursorId;
      return this;
    }

    @Override
    public Cursor.Builder owner(String owner) {
      this.owner = owner;
      return this;
    }

    @Override
    public Cursor.Builder lastActive(OffsetDateTime lastActive) {
      this.lastActive = lastActive;
      return this;
    }

    @Override
    public Cursor.Builder unsavedChanges(Boolean unsavedChanges) {
      this.unsavedChanges = unsavedChanges;
      return this;
    }

    @Override
    public Cursor.Builder shareMode(ShareModeEnum shareMode) {
      this.shareMode = shareMode;
      return this;
    }

    @Override
    public Cursor.Builder fetchMode(FetchModeEnum fetchMode) {
      this.fetchMode = fetchMode;
      return this;
    }

    @Override
    public Cursor.Builder accessMode(AccessModeEnum accessMode) {
      this.accessMode = accessMode;
      return this;
    }

    @Override
    public Cursor.Builder wrap(Boolean wrap) {
      this.wrap = wrap;
      return this;
    }

    @Override
    public Cursor build() {
      // Can be called more than once; each call makes a new, independent instance from the values
      // held at that moment.
      return new AutoValue_Cursor(
          this.cursorId,
          this.owner,
          this.lastActive,
          this.unsavedChanges,
          this.shareMode,
          this.fetchMode,
          this.accessMode,
          this.wrap);
    }
  }

}

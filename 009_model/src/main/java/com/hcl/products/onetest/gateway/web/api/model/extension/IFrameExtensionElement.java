/*
 * Describes one UI item an iframe extension adds to a host menu: where it attaches (target, parent
 * item, ordered positioning rules), what it shows (label, icon, page title) and what it loads (uri
 * with generated query parameters, route). An optional BooleanExpression decides whether the item
 * is available. It is a plain Jackson bean filled by setters or fields; the two list getters
 * return read-only views, while the setters keep the caller's list.
 */
package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;

public class IFrameExtensionElement {
  /**
   * Uniqueness is not checked anywhere in this class.
   */
  @JsonProperty(value = "id", required = true)
  @Schema(description = "id of the element, must be unique in the scope of the element (ie: unique for items inside a menu)")
  @NotNull
  private String id;

  @JsonProperty(value = "targetId", required = true)
  @NotNull
  @Schema(description = "Element extends this target Id. At the moment, possible values are 'ProjectPageMenu' and 'MainMenuBar'.")
  private String targetId;

  /**
   * Deserialization fails for any type token other than "MenuItem", since Type has only that
   * constant.
   */
  @JsonProperty(value = "type", required = true)
  @NotNull
  @Schema(description = "Supported type: 'MenuItem' (will be used for future UI extension feature)")
  private Type type;

  @JsonProperty(value = "kind", required = true)
  @Schema(description = "Optional, depends on targetId class and type. For example MenuItem kind may be 'MenuItem', 'Separator'")
  private String kind;

  @JsonProperty("uri")
  @Schema(description = "Optional uri used to display content when element is selected,required for type targetId='ProjectPageMenu' child MenuItem, optional if defaultItem is not null")
  private String uri;

  /**
   * Entries are typically assembled with QueryStringBuilder, in the order they were added.
   */
  @JsonProperty("uriQueryString")
  @Schema(description = "Optional query string description that is appened to the uri")
  private List<QueryStringElement> uriQueryString;

  @JsonProperty("parentItemId")
  @Schema(description = "Optional, Id of the parent menu item to insert this element in, used by type 'MenuItem' type")
  private String parentItemId;

  /**
   * Often built with LocationBuilder, e.g. LocationBuilder.first() gives a one-entry list holding
   * LocationProperties.FIRST.
   */
  @JsonProperty("where")
  @Schema(description = "Optional, location description to insert menu item in it's parent, first location that can be applied is done, skipping rest of locations")
  private List<LocationProperties> where;

  @JsonProperty("icon")
  @Schema(description = "Optional, icon as HTML className (ie: \"fas fa-cog\"), note that ProjectPageMenu child menu item doesn't use icon")
  private String icon;

  @JsonProperty(value = "menuLabel", required = true)
  @Schema(description = "Label or translation key (see 'translationsUri' in Properties) for this menu item")
  @NotNull
  private String menuLabel;

  @JsonProperty("pageTitle")
  @Schema(description = "Optional. Label or translation key (see 'translationsUri' in Properties) use for page title, if menu item have a page associated with (ie, targetId is 'ProjectPageMenu')")
  private String pageTitle;

  @JsonProperty("defaultItem")
  @Schema(description = "Optional. Used by type 'MenuItem', with children item defined (using others iframe elements), and don't have iframe uri associated, This property define which child item is automatically selected when MenuItem is selected (ie, for ProjectPageMenu targetId when 'Configure' item is clicked, automatically selection goes to 'Project' child item")
  private String defaultItem;

  @JsonProperty("route")
  @Schema(description = "Optional. Used by type 'MenuItem' for 'MainMenuBar' targetId, define the route for iframe when selected this menu."
      + "If not provided used route is '/{addon.name}/{element.id}'.  Route appears at browse url section.")
  private String route;

  /**
   * Polymorphic field: its JSON goes through BooleanExpressionDeserializer, so it must carry
   * either 'var' or 'values'.
   */
  @JsonProperty("available")
  @Schema(description = "Optional. Used by type 'MainMenuBar' targetId, element is available if expression is evaluated to true or if there are no expression")
  private BooleanExpression available;

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getUri() {
    return uri;
  }

  public String getParentItemId() {
    return parentItemId;
  }

  public void setParentItemId(String parentItem) {
    this.parentItemId = parentItem;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getDefaultItem() {
    return defaultItem;
  }

  public void setDefaultItem(String defaultItem) {
    this.defaultItem = defaultItem;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getKind() {
    return kind;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTargetId() {
    return targetId;
  }

  public void setTargetId(String targetId) {
    this.targetId = targetId;
  }

  /**
   * Returns a read-only view, not a copy, so later changes to the list given to setWhere show
   * through; null stays null rather than becoming an empty list.
   */
  public List<LocationProperties> getWhere() {
    return where == null ? null : Collections.unmodifiableList(where);
  }

  /**
   * Stores the reference as given, so the caller can still change the list afterwards.
   */
  public void setWhere(List<LocationProperties> where) {
    this.where = where;
  }

  public String getMenuLabel() {
    return menuLabel;
  }

  public void setMenuLabel(String menuLabel) {
    this.menuLabel = menuLabel;
  }

  public String getPageTitle() {
    return pageTitle;
  }

  public void setPageTitle(String pageTitle) {
    this.pageTitle = pageTitle;
  }

  /**
   * Same read-only view as getWhere; null is returned unchanged.
   */
  public List<QueryStringElement> getUriQueryString() {
    return uriQueryString == null ? null : Collections.unmodifiableList(uriQueryString);
  }

  public void setUriQueryString(List<QueryStringElement> uriQueryString) {
    this.uriQueryString = uriQueryString;
  }

  public String getRoute() {
    return route;
  }

  public void setRoute(String route) {
    this.route = route;
  }

  public BooleanExpression getAvailable() {
    return available;
  }

  public void setAvailable(BooleanExpression available) {
    this.available = available;
  }

  public enum Type {
    MENUITEM("MenuItem");

    private String value;

    private Type(String value) {
      this.value = value;
    }

    @Override
    @JsonValue
    public String toString() {
      return this.value;
    }

    /**
     * Case-sensitive: "MenuItem" maps to MENUITEM, while "menuitem" or null throws
     * IllegalArgumentException.
     */
    @JsonCreator
    public static Type fromValue(String text) {
      for (Type b : Type.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + text + "'");
    }

  }

}

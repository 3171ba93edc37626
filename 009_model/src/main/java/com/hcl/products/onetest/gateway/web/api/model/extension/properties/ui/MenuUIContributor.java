package com.hcl.products.onetest.gateway.web.api.model.extension.properties.ui;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.AbstractExtensionProperty;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.IBooleanExpression;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.TranslatableText;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.Where;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.IAction;
import com.hcl.products.onetest.gateway.web.api.model.extension.properties.utils.ui.Icon;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Contribute to a Front-End extensible menu (for example 'MainMenuBar', 'ProjectPageMenu', ... more to be defined in future version).
 */
@Schema(description = "Contribute to a Front-End extensible menu (for example 'MainMenuBar', 'ProjectPageMenu', ... more to be defined in future version).")
@JsonDeserialize(using = JsonDeserializer.None.class)
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuUIContributor extends AbstractExtensionProperty {
    /**
     * Identifier of this extension type
     */
    public static final String PROPERTY_TYPE = "menuUIContributor.builtin.ots";

    /**
     * Element extends this target Id. At the moment, possible values are 'ProjectPageMenu' and 'MainMenuBar'.
     */
    @JsonProperty(value = "targetMenuId", required=true)
    @Schema(description = "Element extends this target Id. At the moment, possible values are 'ProjectPageMenu' and 'MainMenuBar'.", nullable = false)
    @Size(min = 5, max = 100)
    private String targetMenuId;

    /**
     * id of the menu item, must be unique in the scope of the target menu (ie: unique for items inside a menu). If not defined, menuItemId is the
     * propertyId Must match uri path element specifications (ie no '/' '?'...).
     */
    @JsonProperty(value = "menuItemId", required = false)
    @Schema(description = "id of the menu item, must be unique in the scope of the target menu (ie: unique for items inside a menu). If not defined, menuItemId is the propertyId Must match uri path element specifications (ie no '/' '?'...)", nullable = true)
    @Size(max = 100)
    private String menuItemId;

    /**
     * Optional, depends on menuTargetId and menuItemType, default value is 'menuitem'. For example: 'MainMenuBar' supports kind: 'menuitem', 'separator'. 'ProjectPageMenu' (SideNav renderer) supports kind: 'menuitem', 'separator', 'stretch', 'collapsor'.
     */
    @JsonProperty(value = "type", required = false)
    @Schema(description = "Optional, depends on menuTargetId and menuItemType, default value is 'menuitem'. For example: 'MainMenuBar' supports kind: 'menuitem', 'separator'. 'ProjectPageMenu' (SideNav renderer) supports kind: 'menuitem', 'separator', 'stretch', 'collapsor'.", nullable = true)
    @Size(max = 50)
    private String type;

    /**
     * Optional, Id of the parent menu item to insert this element in.
     */
    @JsonProperty(value = "parentItemId", required = false)
    @Schema(description = "Optional, Id of the parent menu item to insert this element in", nullable = true)
    @Size(max = 100)
    private String parentItemId;

    /**
     * Optional, describe where to insert menu item in it's parent, first location that can be applied is done, starting at 0.
     */
    @JsonProperty(value = "where", required = false)
    @Schema(description = "Optional, describe where to insert menu item in it's parent, first location that can be applied is done, starting at 0", nullable = true)
    @Size(max = 10)
    private List<Where> where;

    /**
     * Optional, used icon menu displays icons, note that ProjectPageMenu child menu item doesn't use icon.
     */
    @JsonProperty(value = "icon", required = false)
    @Schema(description = "Optional, used icon menu displays icons, note that ProjectPageMenu child menu item doesn't use icon", nullable = true)
    private Icon icon;

    /**
     * Translatable menu item label used for this menu item.
     */
    @JsonProperty(value = "label", required = false)
    @Schema(description = "Translatable menu item label used for this menu item", nullable = true)
    private TranslatableText label;

    /**
     * Some renderer like 'MainMenuBar' allow to not display label on main menu bar. set this field to false to not display  label, label field is used to accessibility.
     * set true or null (undefined) it to display label. Other renderer as 'ProjectPageMenu' ignore this field
     */
    @JsonProperty(value = "displayLabel", required = false)
    @Schema(description = "Some renderer like 'MainMenuBar' allow to not display label on main menu bar. set this field to false to not display "
            + "label, label field is used to accessibility. set true or null (undefined) it to display label. Other renderer as 'ProjectPageMenu' ignore this field")
    private Boolean displayLabel = null;

    /**
     * Optional. Used by menuTargetId 'ProjectPageMenu' and 'MainMenuBar'.
     * Menu item is inserted in menu if expression is evaluated to true or if there are no expression
     * Can be inline expression or reference to BooleanExpressionProvider property.
     */
    @JsonProperty(value = "available", required = false)
    @Schema(description = "Optional. Used by menuTargetId 'ProjectPageMenu' and 'MainMenuBar'. " +
            " Menu item is inserted in menu if expression is evaluated to true or if there are no expression" +
            " Can be inline expression or reference to BooleanExpressionProvider property.", nullable = true)
    private IBooleanExpression available;

    /**
     * Optional. NOT used by menuTargetId 'ProjectPageMenu' and  'MainMenuBar',
     * Menu item is enabled if expression is evaluated to true or if there are no expression
     * Can be inline expression or reference to BooleanExpressionProvider property.
     */
    @JsonProperty(value = "enabled", required = false)
    @Schema(description = "Optional. NOT used by menuTargetId 'ProjectPageMenu' and  'MainMenuBar'," +
            " Menu item is enabled if expression is evaluated to true or if there are no expression" +
            " Can be inline expression or reference to BooleanExpressionProvider property.", nullable = true)
    private IBooleanExpression enabled;

    /**
     * Optional. Used by menuTargetId 'MainMenuBar', allow to redefine react route if action is iframeDescriptor.React route is disabled in browser url.
     * If not provided use the default route: '/{addon.name}/{menuItemId}'
     */
    @JsonProperty(value = "redefineRoute", required = false)
    @Schema(description = "Optional. Used by menuTargetId 'MainMenuBar', allow to redefine react route if action is iframeDescriptor." +
            "React route is disabled in browser url. " +
            " If not provided use the default route: '/{addon.name}/{menuItemId}'.", nullable = true)
    @Size(max = 500)
    private String redefineRoute;

    /**
     * Optional. When menu is selected, the referenced property defined what to do.
     * For example this can be a reference to IFrameDescriptor.
     * Can also be SelectChildItemAction, LinkAction, ReactRedirectRoute,...
     */
    @JsonProperty(value = "action", required = false)
    @Schema(description = "Optional. When menu is selected, the referenced property defined what to do." +
            " For example this can be a reference to IFrameDescriptor. " +
            " Can also be SelectChildItemAction, LinkAction, ReactRedirectRoute,... " +
            "Note that an item", nullable = true)
    private IAction action;

    @Schema(description = "propertyType is \"menuUIContributor.builtin.ots\"")
    @Size(min = 3, max = 100)
    @Override
    public String getPropertyType() {
        return PROPERTY_TYPE;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(String parentItem) {
        this.parentItemId = parentItem;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMenuItemId() {
        return menuItemId;
    }

    @NotNull
    public void setMenuItemId(String menuItemId) {
        this.menuItemId = menuItemId;
    }

    public String getTargetMenuId() {
        return targetMenuId;
    }

    public void setTargetMenuId(String targetMenuId) {
        this.targetMenuId = targetMenuId;
    }

    /**
     * Return unmodifiable Where list.
     * @return unmodifiable view of where elements, or null if not set
     */
    public List<Where> getWhere() {
        // Returns a read-only view; null is passed through so callers can tell "not set" from an
        // empty list.
        return where == null ? null : Collections.unmodifiableList(where);
    }

    public void setWhere(List<Where> where) {
        this.where = where;
    }

    public TranslatableText getLabel() {
        return label;
    }

    public void setLabel(TranslatableText label) {
        this.label = label;
    }

    /**
     * Three states: false hides the label, while true and null both display it, so null must not
     * be treated as false.
     */
    public Boolean getDisplayLabel() {
        return displayLabel;
    }

    /**
     * Passing null restores the default display and drops the field from output under NON_NULL.
     */
    public void setDisplayLabel(Boolean displayLabel) {
        this.displayLabel = displayLabel;
    }

    /**
     * Null means the default route '/{addon.name}/{menuItemId}' is used; the value is bounded at
     * 500 characters when validated.
     */
    public String getRedefineRoute() {
        return redefineRoute;
    }

    public void setRedefineRoute(String redefineRoute) {
        this.redefineRoute = redefineRoute;
    }

    public IAction getAction() {
        return action;
    }

    /**
     * A null action leaves the item with no selection behavior defined here.
     */
    public void setAction(IAction action) {
        this.action = action;
    }

    public IBooleanExpression getAvailable() {
        return available;
    }

    /**
     * Null means the item is always inserted, since a missing expression counts as true.
     */
    public void setAvailable(IBooleanExpression available) {
        this.available = available;
    }

    public IBooleanExpression getEnabled() {
        return enabled;
    }

    /**
     * Null means the item is enabled; this field is not read by 'ProjectPageMenu' or
     * 'MainMenuBar'.
     */
    public void setEnabled(IBooleanExpression enabled) {
        this.enabled = enabled;
    }

    /**
     * Multi-line reflective dump of all menu fields, including nested expressions and actions.
     */
    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}

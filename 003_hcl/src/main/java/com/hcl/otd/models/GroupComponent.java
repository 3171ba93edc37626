package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * Unknown JSON keys are ignored on read, so the definition can carry extra fields without making
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupComponent {
    /**
     * Boxed Integer and Boolean fields stay null when absent; unboxing a getter result straight
     * into int or boolean throws NullPointerException.
     */
    @JsonProperty("max_range")
    private Integer maxRange = null;

    @JsonProperty("min_range")
    private Integer minRange = null;

    @JsonProperty("rule")
    private String rule = null;

    @JsonProperty("type_path")
    private String typePath = null;

    @JsonProperty("type_id")
    private Integer typeId = null;

    @JsonProperty("is_ident")
    private Boolean isIdent = null;

    @JsonProperty("is_restart")
    private Boolean isRestart = null;

    @JsonProperty("is_sized")
    private Boolean isSized = null;

    @JsonProperty("is_include_self")
    private Boolean isIncludeSelf = null;

    @JsonProperty("intent")
    private String intent = null;

    @JsonProperty("relative_path")
    private String relativePath = null;

    public enum TypeClassEnum {
        CATEGORY("category"),
        
        ITEM("item"),
        
        ITEM_PARTITIONED("item_partitioned"),
        
        ITEM_SYNTAX("item_syntax"),
        
        GROUP_SEQUENCE("group_sequence"),
        
        GROUP_UNORDERED("group_unordered"),
        
        GROUP_CHOICE("group_choice"),
        
        GROUP_PARTITIONED("group_partitioned");

        private String value;

        TypeClassEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Matching is exact and case-sensitive; "Item" or "GROUP_CHOICE" does not match and gives
         * null.
         */
        @JsonCreator
        public static TypeClassEnum fromValue(String text) {
            for (TypeClassEnum b : TypeClassEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            // Unknown or null type_class text becomes null instead of failing, so an unrecognised
            // class cannot be told apart from a missing one.
            return null;
        }
    }

    @JsonProperty("type_class")
    private TypeClassEnum typeClass = null;

    /**
     * Maximum number of occurrences of this group. Only applies to groups used in a sequence.
     **/
    public GroupComponent maxRange(Integer maxRange) {
        this.maxRange = maxRange;
        return this;
    }

    /**
     * Maximum number of occurrences of this group. Only applies to groups used in a sequence.
     *
     * @return maxRange
     **/
    @JsonProperty("max_range")
    public Integer getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(Integer maxRange) {
        this.maxRange = maxRange;
    }

    /**
     * Minimum number of occurrences of this group. Only applies to groups used in a sequence.
     **/
    public GroupComponent minRange(Integer minRange) {
        this.minRange = minRange;
        return this;
    }

    /**
     * Minimum number of occurrences of this group. Only applies to groups used in a sequence.
     *
     * @return minRange
     **/
    @JsonProperty("min_range")
    public Integer getMinRange() {
        return minRange;
    }

    public void setMinRange(Integer minRange) {
        this.minRange = minRange;
    }

    /**
     * Identifies how the group is determined. If an ident group, rule is null.
     **/
    public GroupComponent rule(String rule) {
        this.rule = rule;
        return this;
    }

    /**
     * Identifies how the group is determined. If an ident group, rule is null.
     *
     * @return rule
     **/
    @JsonProperty("rule")
    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Relative path to the entry type definition.
     **/
    public GroupComponent typePath(String typePath) {
        this.typePath = typePath;
        return this;
    }

    /**
     * Relative path to the entry type definition.
     *
     * @return typePath
     **/
    @JsonProperty("type_path")
    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        this.typePath = typePath;
    }

    /**
     * Unique identifier for an entry type.
     **/
    public GroupComponent typeId(Integer typeId) {
        this.typeId = typeId;
        return this;
    }

    /**
     * Unique identifier for an entry type.
     *
     * @return typeId
     **/
    @JsonProperty("type_id")
    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    /**
     * Indicates if the group has an identification segment.
     **/
    public GroupComponent isIdent(Boolean isIdent) {
        this.isIdent = isIdent;
        return this;
    }

    /**
     * Indicates if the group has an identification segment.
     *
     * @return isIdent
     **/
    @JsonProperty("is_ident")
    public Boolean getIsIdent() {
        return isIdent;
    }

    public void setIsIdent(Boolean isIdent) {
        this.isIdent = isIdent;
    }

    /**
     * Indicates if the group defines a restart position.
     **/
    public GroupComponent isRestart(Boolean isRestart) {
        this.isRestart = isRestart;
        return this;
    }

    /**
     * Indicates if the group defines a restart position.
     *
     * @return isRestart
     **/
    @JsonProperty("is_restart")
    public Boolean getIsRestart() {
        return isRestart;
    }

    public void setIsRestart(Boolean isRestart) {
        this.isRestart = isRestart;
    }

    /**
     * Indicates if the group defines a size field.
     **/
    public GroupComponent isSized(Boolean isSized) {
        this.isSized = isSized;
        return this;
    }

    /**
     * Indicates if the group defines a size field.
     *
     * @return isSized
     **/
    @JsonProperty("is_sized")
    public Boolean getIsSized() {
        return isSized;
    }

    public void setIsSized(Boolean isSized) {
        this.isSized = isSized;
    }

    /**
     * Indicates if a group has self reference.
     **/
    public GroupComponent isIncludeSelf(Boolean isIncludeSelf) {
        this.isIncludeSelf = isIncludeSelf;
        return this;
    }

    /**
     * Indicates if a group has self reference.
     *
     * @return isIncludeSelf
     **/
    @JsonProperty("is_include_self")
    public Boolean getIsIncludeSelf() {
        return isIncludeSelf;
    }

    public void setIsIncludeSelf(Boolean isIncludeSelf) {
        this.isIncludeSelf = isIncludeSelf;
    }

    /**
     * Identifies the role of the group in the collection in which it is being used.
     **/
    public GroupComponent intent(String intent) {
        this.intent = intent;
        return this;
    }

    /**
     * Identifies the role of the group in the collection in which it is being used.
     *
     * @return intent
     **/
    @JsonProperty("intent")
    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    /**
     * Sets the relative path used for the data source and returns this for chaining.
     */
    public GroupComponent relativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

    /**
     * Relative path to data source in the definition file.
     *
     * @return relativePath
     **/
    @JsonProperty("relative_path")
    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public GroupComponent typeClass(TypeClassEnum typeClass) {
        this.typeClass = typeClass;
        return this;
    }

    @JsonProperty("type_class")
    public TypeClassEnum getTypeClass() {
        return typeClass;
    }

    public void setTypeClass(TypeClassEnum typeClass) {
        this.typeClass = typeClass;
    }


    /**
     * Requires the same runtime class, so subclasses never compare equal to a plain
     * GroupComponent.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GroupComponent groupComponent = (GroupComponent) o;
        // All twelve fields take part, with null equal only to null; two components differing only
        // in relativePath are unequal.
        return Objects.equals(this.maxRange, groupComponent.maxRange) &&
                Objects.equals(this.minRange, groupComponent.minRange) &&
                Objects.equals(this.rule, groupComponent.rule) &&
                Objects.equals(this.typePath, groupComponent.typePath) &&
                Objects.equals(this.typeId, groupComponent.typeId) &&
                Objects.equals(this.isIdent, groupComponent.isIdent) &&
                Objects.equals(this.isRestart, groupComponent.isRestart) &&
                Objects.equals(this.isSized, groupComponent.isSized) &&
                Objects.equals(this.isIncludeSelf, groupComponent.isIncludeSelf) &&
                Objects.equals(this.intent, groupComponent.intent) &&
                Objects.equals(this.relativePath, groupComponent.relativePath) &&
                Objects.equals(this.typeClass, groupComponent.typeClass);
    }

    /**
     * Must hash the same fields equals compares; adding a field to one but not the other breaks
     * use in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(maxRange, minRange, rule, typePath, typeId, isIdent, isRestart, isSized, isIncludeSelf, intent, relativePath, typeClass);
    }


    /**
     * Output lists every field on its own line, with nested values indented four spaces by
     * toIndentedString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupComponent {\n");

        sb.append("    maxRange: ").append(toIndentedString(maxRange)).append("\n");
        sb.append("    minRange: ").append(toIndentedString(minRange)).append("\n");
        sb.append("    rule: ").append(toIndentedString(rule)).append("\n");
        sb.append("    typePath: ").append(toIndentedString(typePath)).append("\n");
        sb.append("    typeId: ").append(toIndentedString(typeId)).append("\n");
        sb.append("    isIdent: ").append(toIndentedString(isIdent)).append("\n");
        sb.append("    isRestart: ").append(toIndentedString(isRestart)).append("\n");
        sb.append("    isSized: ").append(toIndentedString(isSized)).append("\n");
        sb.append("    isIncludeSelf: ").append(toIndentedString(isIncludeSelf)).append("\n");
        sb.append("    intent: ").append(toIndentedString(intent)).append("\n");
        sb.append("    relativePath: ").append(toIndentedString(relativePath)).append("\n");
        sb.append("    typeClass: ").append(toIndentedString(typeClass)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}

package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * Unknown keys are skipped on read, so only the nine mapped properties survive a
 * deserialize-serialize round trip.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupFormatProperties {
    @JsonProperty("is_format_implicit")
    private Boolean isFormatImplicit = null;

    @JsonProperty("is_whitespace")
    private Boolean isWhitespace = null;

    @JsonProperty("is_track_content")
    private Boolean isTrackContent = null;

    public enum ComponentSyntaxEnum {
        FIXED("fixed"),
        
        NONE("none"),
        
        DELIMITED("delimited"),
        
        WHITESPACE("whitespace");

        private String value;

        ComponentSyntaxEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Exact, case-sensitive match against the wire strings; anything else, including null,
         * returns null.
         */
        @JsonCreator
        public static ComponentSyntaxEnum fromValue(String text) {
            for (ComponentSyntaxEnum b : ComponentSyntaxEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    @JsonProperty("component_syntax")
    private ComponentSyntaxEnum componentSyntax = null;

    @JsonProperty("delimiter")
    private Delimiter delimiter = null;

    /**
     * Says where the delimiter sits relative to components; serialized as "prefix", "infix" or
     * "postfix".
     */
    public enum LocationEnum {
        PREFIX("prefix"),
        
        INFIX("infix"),
        
        POSTFIX("postfix");

        private String value;

        LocationEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * An unrecognised location string deserializes to null rather than raising an error.
         */
        @JsonCreator
        public static LocationEnum fromValue(String text) {
            for (LocationEnum b : LocationEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    @JsonProperty("location")
    private LocationEnum location = null;

    @JsonProperty("allow_excess_trailing_delims")
    private Boolean allowExcessTrailingDelims = null;

    @JsonProperty("build_as")
    private String buildAs = null;

    /**
     * Kept as a plain Integer with no range check; any value, including null, is stored unchanged.
     */
    @JsonProperty("character_set")
    private Integer characterSet = null;

    /**
     * Indicates if the group should be written in explicit or implicit format.
     **/
    public GroupFormatProperties isFormatImplicit(Boolean isFormatImplicit) {
        this.isFormatImplicit = isFormatImplicit;
        return this;
    }

    /**
     * Indicates if the group should be written in explicit or implicit format.
     *
     * @return isFormatImplicit
     **/
    @JsonProperty("is_format_implicit")
    public Boolean getIsFormatImplicit() {
        return isFormatImplicit;
    }

    public void setIsFormatImplicit(Boolean isFormatImplicit) {
        this.isFormatImplicit = isFormatImplicit;
    }

    /**
     * Indicates if the group is a whitespace group.
     **/
    public GroupFormatProperties isWhitespace(Boolean isWhitespace) {
        this.isWhitespace = isWhitespace;
        return this;
    }

    /**
     * Indicates if the group is a whitespace group.
     *
     * @return isWhitespace
     **/
    @JsonProperty("is_whitespace")
    public Boolean getIsWhitespace() {
        return isWhitespace;
    }

    public void setIsWhitespace(Boolean isWhitespace) {
        this.isWhitespace = isWhitespace;
    }

    /**
     * Indicates whether or not the content of item was written to the comment of the file.
     **/
    public GroupFormatProperties isTrackContent(Boolean isTrackContent) {
        this.isTrackContent = isTrackContent;
        return this;
    }

    /**
     * Indicates whether or not the content of item was written to the comment of the file.
     *
     * @return isTrackContent
     **/
    @JsonProperty("is_track_content")
    public Boolean getIsTrackContent() {
        return isTrackContent;
    }

    public void setIsTrackContent(Boolean isTrackContent) {
        this.isTrackContent = isTrackContent;
    }

    public GroupFormatProperties componentSyntax(ComponentSyntaxEnum componentSyntax) {
        this.componentSyntax = componentSyntax;
        return this;
    }

    @JsonProperty("component_syntax")
    public ComponentSyntaxEnum getComponentSyntax() {
        return componentSyntax;
    }

    public void setComponentSyntax(ComponentSyntaxEnum componentSyntax) {
        this.componentSyntax = componentSyntax;
    }

    public GroupFormatProperties delimiter(Delimiter delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    @JsonProperty("delimiter")
    public Delimiter getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(Delimiter delimiter) {
        this.delimiter = delimiter;
    }

    public GroupFormatProperties location(LocationEnum location) {
        this.location = location;
        return this;
    }

    @JsonProperty("location")
    public LocationEnum getLocation() {
        return location;
    }

    public void setLocation(LocationEnum location) {
        this.location = location;
    }

    public GroupFormatProperties allowExcessTrailingDelims(Boolean allowExcessTrailingDelims) {
        this.allowExcessTrailingDelims = allowExcessTrailingDelims;
        return this;
    }

    @JsonProperty("allow_excess_trailing_delims")
    public Boolean getAllowExcessTrailingDelims() {
        return allowExcessTrailingDelims;
    }

    public void setAllowExcessTrailingDelims(Boolean allowExcessTrailingDelims) {
        this.allowExcessTrailingDelims = allowExcessTrailingDelims;
    }

    /**
     * Name of the element in which the item content should be written. * &#x60;schemaDefault&#x60; - element name is not overridden.&lt;br /&gt; * &#x60;parentTypeName&#x60; - element name is based on defined type, and loses the association with the group name. * &#x60;anyElement&#x60; - element name is based on &lt;any&gt; in the schema* name parameter - specify a custom name.
     **/
    public GroupFormatProperties buildAs(String buildAs) {
        this.buildAs = buildAs;
        return this;
    }

    /**
     * Name of the element in which the item content should be written. * &#x60;schemaDefault&#x60; - element name is not overridden.&lt;br /&gt; * &#x60;parentTypeName&#x60; - element name is based on defined type, and loses the association with the group name. * &#x60;anyElement&#x60; - element name is based on &lt;any&gt; in the schema* name parameter - specify a custom name.
     *
     * @return buildAs
     **/
    @JsonProperty("build_as")
    public String getBuildAs() {
        return buildAs;
    }

    public void setBuildAs(String buildAs) {
        this.buildAs = buildAs;
    }

    public GroupFormatProperties characterSet(Integer characterSet) {
        this.characterSet = characterSet;
        return this;
    }

    @JsonProperty("character_set")
    public Integer getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(Integer characterSet) {
        this.characterSet = characterSet;
    }


    /**
     * Same-class check means a subclass instance never equals a GroupFormatProperties.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GroupFormatProperties groupFormatProperties = (GroupFormatProperties) o;
        // Delimiter equality relies on Delimiter's own equals; without an override only the same
        // instance compares equal.
        return Objects.equals(this.isFormatImplicit, groupFormatProperties.isFormatImplicit) &&
                Objects.equals(this.isWhitespace, groupFormatProperties.isWhitespace) &&
                Objects.equals(this.isTrackContent, groupFormatProperties.isTrackContent) &&
                Objects.equals(this.componentSyntax, groupFormatProperties.componentSyntax) &&
                Objects.equals(this.delimiter, groupFormatProperties.delimiter) &&
                Objects.equals(this.location, groupFormatProperties.location) &&
                Objects.equals(this.allowExcessTrailingDelims, groupFormatProperties.allowExcessTrailingDelims) &&
                Objects.equals(this.buildAs, groupFormatProperties.buildAs) &&
                Objects.equals(this.characterSet, groupFormatProperties.characterSet);
    }

    /**
     * Hash covers exactly the nine fields equals compares, keeping equal objects on the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(isFormatImplicit, isWhitespace, isTrackContent, componentSyntax, delimiter, location, allowExcessTrailingDelims, buildAs, characterSet);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class GroupFormatProperties {\n");

        sb.append("    isFormatImplicit: ").append(toIndentedString(isFormatImplicit)).append("\n");
        sb.append("    isWhitespace: ").append(toIndentedString(isWhitespace)).append("\n");
        sb.append("    isTrackContent: ").append(toIndentedString(isTrackContent)).append("\n");
        sb.append("    componentSyntax: ").append(toIndentedString(componentSyntax)).append("\n");
        sb.append("    delimiter: ").append(toIndentedString(delimiter)).append("\n");
        sb.append("    location: ").append(toIndentedString(location)).append("\n");
        sb.append("    allowExcessTrailingDelims: ").append(toIndentedString(allowExcessTrailingDelims)).append("\n");
        sb.append("    buildAs: ").append(toIndentedString(buildAs)).append("\n");
        sb.append("    characterSet: ").append(toIndentedString(characterSet)).append("\n");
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

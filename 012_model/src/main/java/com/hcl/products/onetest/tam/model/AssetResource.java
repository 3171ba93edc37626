package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Represents an instance of an asset in one of the repositories.
 *
 */
@JsonDeserialize(builder = AssetResource.Builder.class)
@Schema(description = "Represents a test asset")
public class AssetResource {
    /**
     * The id of the asset
     */
    @Schema(description = "An asset id")
    private final String id;

    /**
     * Not included in equals or hashCode, so two resources differing only in model id compare
     * equal.
     */
    private final String modelId;

    /**
     * The name of the asset.
     */
    @Schema(description = "Name of an asset. Usually file name.")
    private final String name;

    /**
     * The path of the asset. This path is relative to the root of the repository where the assets is
     * located. Note that the path may be omitted for a project that is added to a DevOps project in
     * the cloud, which indicates that the project is located in the root or top level of the
     * repository. If there are multiple projects hosted in a repository, this value must be
     * specified.
     */
    @Schema(description = "Repository relative path of the asset")
    private final String path;

    private final String description;

    /**
     * Identifies the type of repository resource.
     */
    private final AssetType type;

    /**
     * Specifies any other specific test type
     */
    @Schema(description = "Any other specific test type")
    private final String externalType;

    /**
     * Specifies the editable type of the assert asset
     */
    @Schema(description = "Specific editable type of the asset. Editable type 'NONE' indicates that its not editable.")
    private final String editableType;

    /**
     * Corresponding desktop project id
     */
    @Schema(description = "Corresponding desktop project id")
    private final String desktopProjectId;

    /**
     * A Boolean and not a boolean, so an unset value stays null and is left out of the JSON by
     * NON_NULL.
     */
    private final Boolean hasParts;

    /**
     * Null until parts are added, which is how "not available" stays apart from an empty map.
     */
    private final Map<String, String> parts;

    private final Map<String, String> properties;

    private final String spiContributor;

    /**
     * The id of repository in which this asset is present
     */
    private final String repositoryId;

    /**
     * The id of the commit in which this asset is present
     */
    private final String commitId;

    /**
     * The list of activities that describe the edit actions being performed on this asset
     */
    @Schema(description = "All users editing this asset")
    private final List<Activity> editActivities;

    @Schema(description = "Current user's edit details, if any")
    private final EditedAssetResource editedAssetResource;

    /**
     * Creates an instance of {@link AssetResource}
     *
     * @param builder
     */
    protected AssetResource(Builder builder) {
        id = builder.id;
        modelId = builder.modelId;
        name = builder.name;
        path = builder.path;
        description = builder.description;
        type = builder.type;
        externalType = builder.externalType;
        editableType = builder.editableType;
        desktopProjectId = builder.desktopProjectId;
        hasParts = builder.hasParts;
        // parts and properties are the builder's own maps, not copies, so changing the builder
        // after build() shows through here.
        parts = builder.parts;
        properties = builder.properties;
        spiContributor = builder.spiContributor;
        repositoryId = builder.repositoryId;
        commitId = builder.commitId;
        // The list is kept as given, not copied.
        editActivities = builder.editActivities;
        editedAssetResource = builder.editedAssetResource;
    }

    /**
     * The id of the asset
     *
     * @return the id of the asset
     */
    @JsonGetter("id")
    public String getId() {
        return id;
    }

    /**
     * The model id of the asset, or `null` if not available.
     *
     * @return the model id of the asset, or `null` if not available.
     */
    @JsonGetter("model_id")
    public String getModelId() {
        return modelId;
    }

    /**
     * The name of the asset.
     *
     * @return the name of the asset
     */
    @JsonGetter("name")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public String getName() {
        return name;
    }

    /**
     * The directory path of the asset.
     *
     * @return the directory path of the asset
     */
    @JsonGetter("path")
    public String getPath() {
        return path;
    }

    /**
     * The description of the asset itself, or `null` if not available.
     *
     * @return the description of the asset itself, or `null` if not available
     */
    @JsonGetter("description")
    public String getDescription() {
        return description;
    }

    /**
     * Identifies the type of repository resource.
     * <p>
     * Currently, the only types are:
     * <ul>
     * <li><b>generic</b> - A generic resource
     * <li><b>project</b> - A desktop project. Has a specific structure (it consists of one or more scripts, parameter files,
     * data set, and parts). Resources within one desktop project cannot reference resources in another desktop project
     * <li><b>dataset</b> - A dataset
     * <li><b>environment</b> - An environment model
     * <li><b>executable</b> - An executable
     * <li><b>configuration</b> - A configuration file
     * <li><b>system_model</b> - A system model
     * </ul>
     *
     * @return the type of repository resource
     */
    @JsonGetter("type")
    public AssetType getType() {
        return type;
    }

    /**
     * Specification of the test type that describes the asset content on a more specific level than
     * the `type` attribute. Relevant only if `type` is `generic`.
     *
     * @return Specification of the test type that describes the asset content on a more specific level than
     *         the `type` attribute.
     */
    @JsonGetter("external_type")
    public String getExternalType() {
        return externalType;
    }

    @JsonGetter("editable_type")
    public String getEditableType() {
        return editableType;
    }

    /**
     * Indicates if the asset is compiled based scripts and has sub parts. Relevant only if `type` is
     * `generic`.
     *
     * @return <b>{@code true}</b> if the asset includes other parts, <b>{@code false}</b> otherwise.
     */
    @JsonGetter("has_parts")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean hasParts() {
        return hasParts;
    }

    /**
     * The sub-parts of the project, keyed by their path. Attribute is returned by
     * APIs that return detailed information of an asset (import, datasets). Relevant only if `type`
     * is `generic`.
     *
     * @return map of sub-part paths to their asset ids, or `null` if not available.
     */
    @JsonGetter("parts")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Map<String, String> getParts() {
        return parts;
    }

    /**
     * The corresponding desktop project id, or `null` if not available.
     *
     * @return the corresponding desktop project id, or `null` if not available
     */
    @JsonGetter("desktop_project_id")
    public String getDesktopProjectId() {
        return desktopProjectId;
    }

    /**
     * Properties of the asset.
     *
     * @return the properties of the asset
     */
    @JsonGetter("properties")
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * The id of the SPI that imported the asset, or `null` if not available.
     *
     * @return the id of the SPI that imported the asset, or `null` if not available
     */
    @JsonGetter("spi_contributor")
    public String getSpiContributor() {
        return spiContributor;
    }

    /**
     * The id of the repository in which this asset is present
     *
     * @return the id of the branchwise repository in which this asset is present
     */
    @JsonGetter("repository_id")
    public String getRepositoryId() {
        return repositoryId;
    }

    /**
     * The id of the commit in which this asset is present
     *
     * @return the id of the commit in which this asset is present
     */
    @JsonGetter("commit_id")
    public String getCommitId() {
        return commitId;
    }

    /**
     * The list of activities that describe the edit actions being performed on this asset
     *
     * @return the list of activities that describe the edit actions being performed on this asset
     */
    @JsonGetter("editActivities")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<Activity> getEditActivities() {
        return editActivities;
    }

    /**
     * Edit details of this asset as being set in the edit-branch for the current user
     *
     * @return Edit details of this asset as being set in the edit-branch for the current user
     */
    @JsonGetter("edit_details")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public EditedAssetResource getEditedAssetResource() {
        return editedAssetResource;
    }

    /**
     * Creates an instance of {@link Builder} initialized to the values of this instance.
     * 
     * @return new resource builder initialized to this instance values.
     */
    public Builder asBuilder() {
        Builder builder = new Builder();
        builder.id(id);
        builder.modelId(modelId);
        builder.name(name);
        builder.path(path);
        builder.description(description);
        builder.type(type);
        builder.externalType(externalType);
        builder.editableType(editableType);
        builder.desktopProjectId(desktopProjectId);
        builder.hasParts(hasParts);
        // Only copied when present, because the builder's parts(Map) calls putAll and would throw
        // on null; skipping it keeps parts null in the copy.
        if (parts != null) {
            builder.parts(parts);
        }
        // properties and editActivities are passed without a null check; properties goes to
        // putAll, so a resource built with no properties copies as an empty map.
        builder.properties(properties);
        builder.spiContributor(spiContributor);
        builder.repositoryId(repositoryId);
        builder.commitId(commitId);
        builder.editActivities(editActivities);
        builder.editedAssetResource(editedAssetResource);
        return builder;
    }

    @Override
    public int hashCode() {
        // modelId, hasParts and editActivities are left out here and in equals, so resources
        // differing only in those fields are equal.
        return Objects.hash(desktopProjectId, id, name, path, description, parts, properties, spiContributor, type,
            externalType, editableType, repositoryId, commitId, editedAssetResource);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        AssetResource other = (AssetResource) obj;
        return Objects.equals(desktopProjectId, other.desktopProjectId) && Objects.equals(id, other.id)
            && Objects.equals(name, other.name) && Objects.equals(path, other.path)
            && Objects.equals(description, other.description) && Objects.equals(properties, other.properties)
            && Objects.equals(parts, other.parts) && Objects.equals(spiContributor, other.spiContributor)
            && type == other.type
            && Objects.equals(externalType, other.externalType)
            && Objects.equals(editableType, other.editableType)
            && Objects.equals(repositoryId, other.repositoryId)
            && Objects.equals(commitId, other.commitId)
            && Objects.equals(editedAssetResource, other.editedAssetResource);
    }

    @Override
    public String toString() {
        // Prints only the identifying fields and the edit details, not the maps or lists.
        return "AssetResource{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", path='" + path + '\'' + ", type="
            + type + ", editedAssetResource=" + editedAssetResource + '}';
            
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String id;
        private String name;
        private String path;
        private String description;
        private AssetType type;
        private String externalType;
        private String editableType;
        private String desktopProjectId;
        private String modelId;
        private Boolean hasParts;
        private Map<String, String> parts;
        /**
         * Starts empty and is never null, so a resource built with no properties has an empty map
         * rather than null.
         */
        private final Map<String, String> properties = new LinkedHashMap<>();
        private String spiContributor;
        private String repositoryId;
        private String commitId;
        private List<Activity> editActivities;
        private EditedAssetResource editedAssetResource;

        @JsonProperty("id")
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        @JsonProperty("type")
        public Builder type(AssetType type) {
            this.type = type;
            return this;
        }

        @JsonProperty("external_type")
        public Builder externalType(String externalType) {
            this.externalType = externalType;
            return this;
        }

        @JsonProperty("editable_type")
        public Builder editableType(String editableType) {
            this.editableType = editableType;
            return this;
        }

        @JsonProperty("name")
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @JsonProperty("path")
        public Builder path(String path) {
            this.path = path;
            return this;
        }

        @JsonProperty("description")
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        @JsonProperty("desktop_project_id")
        public Builder desktopProjectId(String desktopProjectId) {
            this.desktopProjectId = desktopProjectId;
            return this;
        }

        @JsonProperty("model_id")
        public Builder modelId(String modelId) {
            this.modelId = modelId;
            return this;
        }

        @JsonProperty("has_parts")
        public Builder hasParts(Boolean hasParts) {
            this.hasParts = hasParts;
            return this;
        }

        @JsonProperty("parts")
        public Builder parts(Map<String, String> parts) {
            // The map is created on first use, so repeated calls merge their entries and a later
            // key replaces an earlier one.
            if (this.parts == null) {
                this.parts = new HashMap<>();
            }
            this.parts.putAll(parts);
            return this;
        }

        /**
         * Adds a single path and asset id pair through the map overload, so it merges in the same
         * way.
         */
        @JsonProperty("parts")
        public Builder parts(String path, String assetId) {
            return parts(Collections.singletonMap(path, assetId));
        }

        @JsonProperty("properties")
        public Builder properties(Map<String, String> properties) {
            // Merges into the existing map; a null argument throws.
            this.properties.putAll(properties);
            return this;
        }

        @JsonProperty("spi_contributor")
        public Builder spiContributor(String spiContributor) {
            this.spiContributor = spiContributor;
            return this;
        }

        @JsonProperty("repository_id")
        public Builder repositoryId(String repositoryId) {
            this.repositoryId = repositoryId;
            return this;
        }

        @JsonProperty("commit_id")
        public Builder commitId(String commitId) {
            this.commitId = commitId;
            return this;
        }

        @JsonProperty("editActivities")
        public Builder editActivities(List<Activity> editActivities) {
            this.editActivities = editActivities;
            return this;
        }

        @JsonProperty("edit_details")
        public Builder editedAssetResource(EditedAssetResource editedAssetResource) {
            this.editedAssetResource = editedAssetResource;
            return this;
        }

        public AssetResource build() {
            return new AssetResource(this);
        }
    }
}

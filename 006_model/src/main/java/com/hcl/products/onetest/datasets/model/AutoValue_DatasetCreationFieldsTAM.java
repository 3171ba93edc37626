/*
 * Holds the immutable set of values used to create a dataset from a TAM asset: dataset format,
 * parsing settings, a cursor row, a classification ID, the source asset ID, the target path and
 * the repository. An instance can only be made by the nested Builder, whose build() refuses to
 * construct one unless targetAssetPath and repositoryId are set; every other value may stay null.
 * Getters expose each field under a Jackson property name and an OpenAPI schema description, and
 * equals, hashCode and toString cover all eleven fields. toBuilder copies an instance's values
 * into a new Builder, so an altered copy can be built while the original stays unchanged. The
 * creation deserializer in this package maps JSON that has a repositoryId to
 * DatasetCreationFieldsTAM.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.lang.Nullable;

final class AutoValue_DatasetCreationFieldsTAM extends DatasetCreationFieldsTAM {

    /**
     * Every field except targetAssetPath and repositoryId may be null; those two are never null
     * because the constructor is reached only from Builder.build(), which checks them first.
     */
    private final String datasetType;

    private final Integer namesRow;

    private final Integer contentStartsOn;

    private final Boolean treatEmptyAsNull;

    private final String treatTextAsNull;

    private final String treatTextAsEmpty;

    private final Integer currentRow;

    private final String classificationId;

    private final String sourceAssetId;

    private final String targetAssetPath;

    private final String repositoryId;

    /**
     * Private, with Builder.build() as its only caller, so the null rules are enforced there and
     * the arguments are stored here unchecked.
     */
    private AutoValue_DatasetCreationFieldsTAM(
            @Nullable String datasetType,
            @Nullable Integer namesRow,
            @Nullable Integer contentStartsOn,
            @Nullable Boolean treatEmptyAsNull,
            @Nullable String treatTextAsNull,
            @Nullable String treatTextAsEmpty,
            @Nullable Integer currentRow,
            @Nullable String classificationId,
            @Nullable String sourceAssetId,
            String targetAssetPath,
            String repositoryId) {
        this.datasetType = datasetType;
        this.namesRow = namesRow;
        this.contentStartsOn = contentStartsOn;
        this.treatEmptyAsNull = treatEmptyAsNull;
        this.treatTextAsNull = treatTextAsNull;
        this.treatTextAsEmpty = treatTextAsEmpty;
        this.currentRow = currentRow;
        this.classificationId = classificationId;
        this.sourceAssetId = sourceAssetId;
        this.targetAssetPath = targetAssetPath;
        this.repositoryId = repositoryId;
    }

    @Schema(description = "Type/format of dataset, typically corresponds with the file extension")
    @JsonProperty("datasetType")
    @Nullable
    @Override
    public String getDatasetType() {
        return datasetType;
    }

    @Schema(description = "The row containing column names")
    @JsonProperty("namesRow")
    @Nullable
    @Override
    public Integer getNamesRow() {
        return namesRow;
    }

    @Schema(description = "The first row of content")
    @JsonProperty("contentStartsOn")
    @Nullable
    @Override
    public Integer getContentStartsOn() {
        return contentStartsOn;
    }

    @Schema(description = "Treat empty string values as null")
    @JsonProperty("treatEmptyAsNull")
    @Nullable
    @Override
    public Boolean getTreatEmptyAsNull() {
        return treatEmptyAsNull;
    }

    @Schema(description = "Treat any values equalling this string as null")
    @JsonProperty("treatTextAsNull")
    @Nullable
    @Override
    public String getTreatTextAsNull() {
        return treatTextAsNull;
    }

    @Schema(description = "Treat any values equalling this string as an empty string")
    @JsonProperty("treatTextAsEmpty")
    @Nullable
    @Override
    public String getTreatTextAsEmpty() {
        return treatTextAsEmpty;
    }

    @Schema(description = "The dataset's global (shared) persistent cursor")
    @JsonProperty("currentRow")
    @Nullable
    @Override
    public Integer getCurrentRow() {
        return currentRow;
    }

    @Schema(description = "Classification ID for encryption")
    @JsonProperty("classificationId")
    @Nullable
    @Override
    public String getClassificationId() {
        return classificationId;
    }

    @Override
    @JsonProperty("sourceAssetId")
    @Nullable
    @Schema(description = "original tam assetId to create new dataset from")
    public String getSourceAssetId() {
        return sourceAssetId;
    }

    @Override
    @JsonProperty("targetAssetPath")
    @Schema(description = "The path to the new asset to create")
    public String getTargetAssetPath() {
        return targetAssetPath;
    }

    @Override
    @JsonProperty("repositoryId")
    @Schema(description = "The repository ID")
    public String getRepositoryId() {
        return repositoryId;
    }

    @Override
    public String toString() {
        // String concatenation prints unset fields as the text null; for example, an instance
        // built with only the two required fields starts
        // "DatasetCreationFieldsTAM{datasetType=null, namesRow=null".
        return "DatasetCreationFieldsTAM{"
                + "datasetType=" + datasetType + ", "
                + "namesRow=" + namesRow + ", "
                + "contentStartsOn=" + contentStartsOn + ", "
                + "treatEmptyAsNull=" + treatEmptyAsNull + ", "
                + "treatTextAsNull=" + treatTextAsNull + ", "
                + "treatTextAsEmpty=" + treatTextAsEmpty + ", "
                + "currentRow=" + currentRow + ", "
                + "classificationId=" + classificationId + ", "
                + "sourceAssetId=" + sourceAssetId + ", "
                + "targetAssetPath=" + targetAssetPath + ", "
                + "repositoryId=" + repositoryId
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any DatasetCreationFieldsTAM, not only this class, and reads the other object
        // through its getters, so another implementation holding the same values compares equal.
        if (o instanceof DatasetCreationFieldsTAM) {
            DatasetCreationFieldsTAM that = (DatasetCreationFieldsTAM) o;
            // The nine optional fields need the null-aware ternary; the last two are dereferenced
            // directly because build() never leaves them null.
            return (this.datasetType == null ? that.getDatasetType() == null : this.datasetType.equals(that.getDatasetType()))
                    && (this.namesRow == null ? that.getNamesRow() == null : this.namesRow.equals(that.getNamesRow()))
                    && (this.contentStartsOn == null ? that.getContentStartsOn() == null : this.contentStartsOn.equals(that.getContentStartsOn()))
                    && (this.treatEmptyAsNull == null ? that.getTreatEmptyAsNull() == null : this.treatEmptyAsNull.equals(that.getTreatEmptyAsNull()))
                    && (this.treatTextAsNull == null ? that.getTreatTextAsNull() == null : this.treatTextAsNull.equals(that.getTreatTextAsNull()))
                    && (this.treatTextAsEmpty == null ? that.getTreatTextAsEmpty() == null : this.treatTextAsEmpty.equals(that.getTreatTextAsEmpty()))
                    && (this.currentRow == null ? that.getCurrentRow() == null : this.currentRow.equals(that.getCurrentRow()))
                    && (this.classificationId == null ? that.getClassificationId() == null : this.classificationId.equals(that.getClassificationId()))
                    && (this.sourceAssetId == null ? that.getSourceAssetId() == null : this.sourceAssetId.equals(that.getSourceAssetId()))
                    && (this.targetAssetPath.equals(that.getTargetAssetPath()))
                    && (this.repositoryId.equals(that.getRepositoryId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then
        // XORs in that field's hash, with null counting as 0; int overflow simply wraps. It hashes
        // the same fields that equals compares, so equal instances get equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (datasetType == null) ? 0 : datasetType.hashCode();
        h$ *= 1000003;
        h$ ^= (namesRow == null) ? 0 : namesRow.hashCode();
        h$ *= 1000003;
        h$ ^= (contentStartsOn == null) ? 0 : contentStartsOn.hashCode();
        h$ *= 1000003;
        h$ ^= (treatEmptyAsNull == null) ? 0 : treatEmptyAsNull.hashCode();
        h$ *= 1000003;
        h$ ^= (treatTextAsNull == null) ? 0 : treatTextAsNull.hashCode();
        h$ *= 1000003;
        h$ ^= (treatTextAsEmpty == null) ? 0 : treatTextAsEmpty.hashCode();
        h$ *= 1000003;
        h$ ^= (currentRow == null) ? 0 : currentRow.hashCode();
        h$ *= 1000003;
        h$ ^= (classificationId == null) ? 0 : classificationId.hashCode();
        h$ *= 1000003;
        h$ ^= (sourceAssetId == null) ? 0 : sourceAssetId.hashCode();
        h$ *= 1000003;
        h$ ^= targetAssetPath.hashCode();
        h$ *= 1000003;
        h$ ^= repositoryId.hashCode();
        return h$;
    }

    /**
     * The returned builder starts with this instance's values; setting fields on it and calling
     * build() yields a new instance and leaves this one untouched.
     */
    @Override
    public DatasetCreationFieldsTAM.Builder toBuilder() {
        return new AutoValue_DatasetCreationFieldsTAM.Builder(this);
    }

    /**
     * Holds values between setter calls and build(); the no-argument constructor leaves every
     * field null, so targetAssetPath and repositoryId must both be set before build() will
     * succeed.
     */
    static final class Builder implements DatasetCreationFieldsTAM.Builder {
        private String datasetType;
        private Integer namesRow;
        private Integer contentStartsOn;
        private Boolean treatEmptyAsNull;
        private String treatTextAsNull;
        private String treatTextAsEmpty;
        private Integer currentRow;
        private String classificationId;
        private String sourceAssetId;
        private String targetAssetPath;
        private String repositoryId;

        Builder() {
        }

        /**
         * Reads each value through the source's getters, so any DatasetCreationFieldsTAM can seed
         * a builder, not only this class.
         */
        private Builder(DatasetCreationFieldsTAM source) {
            this.datasetType = source.getDatasetType();
            this.namesRow = source.getNamesRow();
            this.contentStartsOn = source.getContentStartsOn();
            this.treatEmptyAsNull = source.getTreatEmptyAsNull();
            this.treatTextAsNull = source.getTreatTextAsNull();
            this.treatTextAsEmpty = source.getTreatTextAsEmpty();
            this.currentRow = source.getCurrentRow();
            this.classificationId = source.getClassificationId();
            this.sourceAssetId = source.getSourceAssetId();
            this.targetAssetPath = source.getTargetAssetPath();
            this.repositoryId = source.getRepositoryId();
        }

        /**
         * Setters for optional fields accept null, which clears a value copied in by toBuilder,
         * and return this so calls can be chained.
         */
        @Override
        public DatasetCreationFieldsTAM.Builder datasetType(String datasetType) {
            this.datasetType = datasetType;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder namesRow(Integer namesRow) {
            this.namesRow = namesRow;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder contentStartsOn(Integer contentStartsOn) {
            this.contentStartsOn = contentStartsOn;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder treatEmptyAsNull(Boolean treatEmptyAsNull) {
            this.treatEmptyAsNull = treatEmptyAsNull;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder treatTextAsNull(String treatTextAsNull) {
            this.treatTextAsNull = treatTextAsNull;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder treatTextAsEmpty(String treatTextAsEmpty) {
            this.treatTextAsEmpty = treatTextAsEmpty;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder currentRow(Integer currentRow) {
            this.currentRow = currentRow;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder classificationId(String classificationId) {
            this.classificationId = classificationId;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder sourceAssetId(String sourceAssetId) {
            this.sourceAssetId = sourceAssetId;
            return this;
        }

        /**
         * Required fields reject null as soon as it is passed, throwing NullPointerException; a
         * required field that is simply never set is caught later by build().
         */
        @Override
        public DatasetCreationFieldsTAM.Builder targetAssetPath(String targetAssetPath) {
            if (targetAssetPath == null) {
                throw new NullPointerException("Null targetAssetPath");
            }
            this.targetAssetPath = targetAssetPath;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM.Builder repositoryId(String repositoryId) {
            if (repositoryId == null) {
                throw new NullPointerException("Null repositoryId");
            }
            this.repositoryId = repositoryId;
            return this;
        }

        @Override
        public DatasetCreationFieldsTAM build() {
            // Collects every missing required name before throwing, so one message lists them all;
            // with neither set the message reads "Missing required properties: targetAssetPath
            // repositoryId".
            String missing = "";
            if (this.targetAssetPath == null) {
                missing += " targetAssetPath";
            }
            if (this.repositoryId == null) {
                missing += " repositoryId";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The new instance receives the current values, so later setter calls on this builder
            // do not change instances it has already built.
            return new AutoValue_DatasetCreationFieldsTAM(
                    this.datasetType,
                    this.namesRow,
                    this.contentStartsOn,
                    this.treatEmptyAsNull,
                    this.treatTextAsNull,
                    this.treatTextAsEmpty,
                    this.currentRow,
                    this.classificationId,
                    this.sourceAssetId,
                    this.targetAssetPath,
                    this.repositoryId);
        }
    }

}

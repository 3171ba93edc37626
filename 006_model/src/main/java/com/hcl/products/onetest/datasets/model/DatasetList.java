/*
 * Wraps a list of datasets for JSON, optionally with the TAM assetId the list was found from.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.annotations.Nullable;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;

import java.util.Collections;
import java.util.List;

public final class DatasetList {

    private final List<Dataset> data;
    private final String sourceAssetId;

    @JsonCreator
    public DatasetList(
            @JsonProperty(value = "data") final List<Dataset> data,
            @Nullable @JsonProperty(value = "sourceAssetId") final String sourceAssetId
    ) {
      // Collections.unmodifiableList throws NullPointerException for a null list. For any other
      // list it returns a read-only view, so later changes to the caller's list still show through
      // getData.
      this.data = Collections.unmodifiableList(data);
      this.sourceAssetId = sourceAssetId;
    }

    public DatasetList(@JsonProperty(value = "data") final List<Dataset> data) {
        // Single-argument form for lists not tied to a source asset; sourceAssetId stays null.
        this(data, null);
    }

    @JsonProperty(value = "data")
    @Schema(description = "A list of Datasets")
    @Valid
    public List<Dataset> getData() {
        return this.data;
    }

    @JsonProperty(value="sourceAssetId")
    @Schema(description = "The TAM assetId (if any) used to find this list of datasets/substitutes")
    @Nullable
    public String getSourceAssetId() {
      return sourceAssetId;
    }

}

package com.hcl.products.onetest.datasets.model.journal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Request body naming which change to act on and how; immutable once deserialised.
 */
public final class JournalChangeBody {


    /**
     * The change number that need to be reset.
     */
    @JsonProperty("changeNum")
    private final Integer changeNum;

    /**
     * The type of change
     */
    @JsonProperty("changeType")
    @NotNull
    private final ChangeEditType changeType;

    @JsonCreator
    public JournalChangeBody(@JsonProperty("changeNum") Integer changeNum,
                             @JsonProperty("changeType") ChangeEditType changeType) {
        this.changeNum = changeNum;
        this.changeType = changeType;
    }


    /**
     * the change number that need to be reset.
     *
     * @return changeNum
     */
    @Schema(description = "The change number")
    @Valid
    public Integer getChangeNum() {
        return changeNum;
    }


    /**
     * Get changeType
     *
     * @return changeType
     */
    @Schema(description = "The type of change")
    public ChangeEditType getChangeType() {
        return changeType;
    }
}

/*
 * Carries a journal edit request, a change number and a change type string, built from JSON
 * through the creator constructor; getChangeType turns the string into a ChangeEditType.
 */
package com.hcl.products.onetest.common.journal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.datasets.model.journal.ChangeEditType;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

public final class JournalChangeBody {
    @JsonProperty(value = "changeNum")
    private final Integer changeNum;

    @JsonProperty(value = "changeType")
    @NotEmpty
    private final String changeType;

    @JsonCreator
    public JournalChangeBody(@JsonProperty(value = "changeNum") Integer changeNum,
    		@JsonProperty(value = "changeType") String changeType) {
    	this.changeNum = changeNum;
    	this.changeType = changeType;  
	}

    @Schema(description = "The change number")
    @Valid
    public Integer getChangeNum() {
        return changeNum;
    }


    @Schema(description = "The type of change")
    @Valid
    public ChangeEditType getChangeType() {
    	// Only the exact string "undo" gives UNDO, and any other value gives REDO, so "Undo" and
    	// "redo" both yield REDO; a null changeType throws NullPointerException here.
    	if(changeType.equals("undo"))
    		return ChangeEditType.UNDO;
    	else
    		return ChangeEditType.REDO;
    }
}

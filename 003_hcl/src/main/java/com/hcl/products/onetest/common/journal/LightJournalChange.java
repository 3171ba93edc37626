/*
 * Holds the name, description and number of a journal change, each serialized under its own JSON
 * property name.
 */
package com.hcl.products.onetest.common.journal;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 *
 * Represents a data model change to the data model in a journal.
 */
public class LightJournalChange {

	@JsonProperty(value = "description")
    protected String description;

    @JsonProperty(value = "changeName")
    protected String changeName;
    
    /**
     * Left null by the constructor and set afterwards through setChangeNum, as JournalChange's
     * creator constructor does.
     */
    @JsonProperty(value = "changeNum")
    private Integer changeNum;
    

    public LightJournalChange(String changeName,
                         String description) {
		super();
		this.description = description;
		this.changeName = changeName;
	}

    
    
	@Schema
	public String getDescription() {
		return description;
    }
	
	
	@Schema
    public String getChangeName() {
        return changeName;
    }

    
	@Schema
	public Integer getChangeNum() {
		return changeNum;
	}

	public void setChangeNum(Integer changeNum) {
		this.changeNum = changeNum;
	}


}

package com.hcl.products.onetest.datasets.model.journal;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Represents the information used to uniquely identify a change
 */
public class LightJournalChange {

    /**
     * A Description of the change
     */
    @JsonProperty("description")
    protected String description;

    /**
     * the Change Global Unique Name
     */
    @JsonProperty("changeName")
    protected String changeName;

    /**
     * Not set by the constructor; stays null unless setChangeNum is called, as JournalChange's
     * creator does.
     */
    @JsonProperty("changeNum")
    private Integer changeNum;

    public LightJournalChange(String changeName,
                              String description) {
        this.description = description;
        this.changeName = changeName;
    }

    /**
     * Get description  Description of the change
     *
     * @return description the description
     */
    @Schema()
    public String getDescription() {
        return description;
    }

    /**
     * Get changeName
     *
     * @return changeName the changeName
     */
    @Schema()
    public String getChangeName() {
        return changeName;
    }


    /**
     * Get changeNumber
     *
     * @return changeNum a number identifying a change
     */
    @Schema()
    public Integer getChangeNum() {
        return changeNum;
    }

    /**
     * Set the changeNum.
     *
     * @param changeNum Used to identify a change
     */
    public void setChangeNum(Integer changeNum) {
        this.changeNum = changeNum;
    }

}

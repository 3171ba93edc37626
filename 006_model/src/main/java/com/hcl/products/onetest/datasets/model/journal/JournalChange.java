package com.hcl.products.onetest.datasets.model.journal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

/**
 * Represents the information used to uniquely identify a change
 */
public class JournalChange extends LightJournalChange {

    /**
     * the payload which includes details of the change from the revision manager
     */
    @JsonProperty("payLoad")
    private Map<String, String> payLoad;


    /**
     * Jackson entry point; changeNum has no constructor slot in the parent, so it is applied
     * through the setter after super().
     */
    @JsonCreator
    public JournalChange(@JsonProperty("changeName") String changeName,
                         @JsonProperty("description") String description,
                         @JsonProperty("changeNum") Integer changeNum,
                         @JsonProperty("payLoad") Map<String, String> payLoad) {
        super(changeName, description);
        this.payLoad = payLoad;
        super.setChangeNum(changeNum);
    }

    /**
     * Used for changes not yet numbered; changeNum stays null until setChangeNum is called.
     */
    public JournalChange(String changeName,
                         String description,
                         Map<String, String> payLoad) {
        super(changeName, description);
        this.payLoad = payLoad;
    }

    /**
     * Get payLoad  payload which includes details of the change from the revision manager
     *
     * @return payLoad the payLoad
     */
    @Schema()
    public Map<String, String> getPayLoad() {
        return payLoad;
    }

}

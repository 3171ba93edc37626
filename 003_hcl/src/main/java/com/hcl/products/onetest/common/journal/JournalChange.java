package com.hcl.products.onetest.common.journal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

/**
 *
 * Represents a change in a journal of the state of an object that the journal
 * tracks.
 * <p>
 * Besides the name, description and number of the change, it carries a
 * payload of string keys and values that describes the change.
 */
public class JournalChange extends LightJournalChange {

    @JsonProperty(value = "payLoad")
    private Map<String, String> payLoad;

    /**
     * Used when reading a change back from JSON, so the stored change number is kept rather than
     * reassigned.
     */
    @JsonCreator
    public JournalChange(@JsonProperty(value = "changeName") String changeName,
                         @JsonProperty(value = "description") String description,
                         @JsonProperty(value = "changeNum") Integer changeNum,
    		 @JsonProperty(value = "payLoad") Map<String, String>payLoad) {
    	super(changeName, description);
    	this.payLoad = payLoad;
    	// The number is set after the super call because the base constructor takes only name and
    	// description.
    	super.setChangeNum(changeNum);
    }

    /**
     * Constructor for the JournalChange without a change number; the number
     * is assigned when the change is added to a journal.
     * @param changeName
     * @param description
     * @param payLoad
     */
    public JournalChange(String changeName, String description,
            Map<String, String> payLoad) {
    	super(changeName, description);
    	this.payLoad = payLoad;
    }


	/**
	 * The payload map is returned as given, so callers share it with this change.
	 */
	@Schema
	public Map<String, String> getPayLoad() {
		return this.payLoad;
    }

}

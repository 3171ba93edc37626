/*
 * Wraps the list of journal changes sent back to a client in a read-only list, built by Jackson
 * through the creator constructor.
 */
package com.hcl.products.onetest.common.journal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

/**
 * 
 * Response holding the list of changes stored in a journal
 * 
 */

public final class JournalChangesResp {
    @JsonProperty(value = "changes")
    @NotEmpty
    private final List<LightJournalChange> changes;

    @JsonCreator
    public JournalChangesResp(@JsonProperty(value = "changes") List<LightJournalChange> changes) {
    	// A null list becomes an empty read-only list, so getChanges never returns null; a
    	// non-null list is wrapped, not copied, so later changes to the caller's list show
    	// through.
    	if (changes != null) {
    		this.changes = Collections.unmodifiableList(changes);
    	} else {
    		this.changes =  Collections.unmodifiableList(new ArrayList<LightJournalChange>());
    	}
    }
        
	@Schema(description = "A list of journal changes")
	@Valid 
    public List<LightJournalChange> getChanges() {
    	return changes;
    } 
}

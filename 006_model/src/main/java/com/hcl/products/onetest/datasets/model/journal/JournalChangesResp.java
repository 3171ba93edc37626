package com.hcl.products.onetest.datasets.model.journal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Response wrapper; the list it exposes is never null and cannot be modified through this object.
 */
public final class JournalChangesResp {

    /**
     * A list of changes that could be returned by the journal
     */
    @JsonProperty("changes")
    @NotEmpty
    private final List<LightJournalChange> changes;

    @JsonCreator
    public JournalChangesResp(@JsonProperty("changes") List<LightJournalChange> changes) {
        if (changes != null) {
            this.changes = Collections.unmodifiableList(changes);
        } else {
            this.changes = Collections.unmodifiableList(new ArrayList<>());
        }
    }

    /**
     * A list of changes that could be returned by the journal
     *
     * @return changes
     */
    @Schema(description = "A list of journal changes")
    @Valid
    public List<LightJournalChange> getChanges() {
        return changes;
    }
}

/*
 * Immutable response body holding a flag for whether the client's dataset version is current, a
 * list of row numbers and, depending on that flag, the rows' cell values. Jackson builds it
 * through the @JsonCreator constructor, which replaces an absent list with an empty one and wraps
 * every list, outer and inner, so the getters return read-only views.
 */
package com.hcl.products.onetest.datasets.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;

@Schema(description = "An object containing row numbers and sometimes row content, depending on whether the client's version of the dataset is up-to-date.")
public final class NextRows {

    /**
     * The flag gets no default, so when the JSON omits it the value stays null.
     */
    @JsonProperty("clientVersionIsCurrent")

    private final Boolean clientVersionIsCurrent;

    @JsonProperty("rowNumbers")
    private final List<Integer> rowNumbers;

    @JsonProperty("rowContent")
    private final List<List<String>> rowContent;

    @JsonCreator
    public NextRows(@JsonProperty("clientVersionIsCurrent") Boolean clientVersionIsCurrent,
            @JsonProperty("rowNumbers") List<Integer> rowNumbers,
            @JsonProperty("rowContent") List<List<String>> rowContent) {
        this.clientVersionIsCurrent = clientVersionIsCurrent;

        // An absent list becomes an empty one rather than null, so callers need no null check; for
        // example, a body with only rowNumbers [4, 5] gives a rowContent of [].
        if (rowNumbers != null) {
            this.rowNumbers = Collections.unmodifiableList(rowNumbers);
        } else {
            this.rowNumbers = Collections.unmodifiableList(new ArrayList<>());
        }

        if (rowContent != null) {
            // Each row is wrapped on its own, because wrapping only the outer list would still let
            // a caller change cells through get(i).set(...).
            List<List<String>> rowContentImmutable = new ArrayList<>();
            for (List<String> cellValueList : rowContent) {
                rowContentImmutable.add(Collections.unmodifiableList(cellValueList));
            }
            this.rowContent = Collections.unmodifiableList(rowContentImmutable);
        } else {
            this.rowContent = Collections.unmodifiableList(new ArrayList<>());
        }
    }

    @Schema(description = "")
    public Boolean getClientVersionIsCurrent() {
        return clientVersionIsCurrent;
    }

    @Schema(description = "A list of row numbers")
    @Valid
    public List<Integer> getRowNumbers() {
        return rowNumbers;
    }

    @Schema(description = "A list of rows, where each row is represented by a nested list of cell values")
    @Valid
    public List<List<String>> getRowContent() {
        return rowContent;
    }
}

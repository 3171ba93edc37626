/*
 * Describes a refusal, reported as HTTP 403, to change a named field while the dataset is
 * encrypted. The constructor puts the field name into the detail text and into a one-entry map
 * passed to DatasetsError.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

/**
 * For locked fields, for example when attempting to change fields of an encrypted dataset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldLocked extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/field-locked");
    public static final Status DEFAULT_STATUS = Status.FORBIDDEN;
    public static final String DEFAULT_TITLE = "Field Locked";
    /**
     * MessageFormat treats a single quote in a pattern as an escape, so edits to this text must
     * not add unpaired apostrophes.
     */
    public static final String DEFAULT_DETAIL = "The [{0}] field is locked and cannot be modified due to dataset encryption. The dataset must be decrypted before changing this field.";
    private static final long serialVersionUID = 1L;

    public FieldLocked(String fieldName) {
        // A fieldName of "columns" yields a detail beginning "The [columns] field is locked". A
        // null fieldName makes the map collection throw NullPointerException.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, fieldName), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", fieldName))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

}

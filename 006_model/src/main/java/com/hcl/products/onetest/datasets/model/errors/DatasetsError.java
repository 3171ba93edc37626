/*
 * An unchecked exception that is also an OTSProblem. It stores a title, detail, type, status and
 * parameter map and returns them through getters. Every error class shown here passes its own
 * constants and ids through the five-argument constructor. The one-argument form takes everything
 * except the detail from this class's defaults.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.onetest.common.error.OTSProblemExtensions;

import java.util.Collections;
import java.util.Map;

import org.zalando.problem.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetsError extends RuntimeException implements OTSProblem {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/generic/default");

    public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;

    public static final String DEFAULT_TITLE = "Datasets Error";

    public static final String DEFAULT_DETAIL = "An unexpected Datasets error was encountered and the operation failed";

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String detail;
    private final OTSProblem.Type type;
    private final Status status;
    private final Map<String, Object> parameters;

    /**
     * The exception message is the title, not the detail, so getMessage and stack traces show text
     * such as "Dataset Not Found". The parameter map is stored as given, without copying.
     */
    public DatasetsError(
        @JsonProperty("title")      final String title,
        @JsonProperty("detail")     final String detail,
        @JsonProperty("type")       final OTSProblem.Type type,
        @JsonProperty("status")     final Status status,
        @JsonProperty("parameters") final Map<String, Object> parameters
    ) {
        super(title);
        this.title = title;
        this.detail = detail;
        this.type = type;
        this.status = status;
        this.parameters = parameters;
    }
    
    /**
     * Always uses DatasetsError's own defaults, because static fields are hidden rather than
     * chosen per subclass. A subclass calling this constructor would get a 500
     * /datasets/generic/default problem.
     */
    public DatasetsError(final String detail) {
        this(DEFAULT_TITLE, detail, DEFAULT_TYPE, DEFAULT_STATUS, Collections.emptyMap());
    }

    @Override public Status getStatus() { return status; }

    public OTSProblemExtensions extensions() { return null; }

    public String getTitle() { return title; }

    public String getDetail() { return detail; }

    public OTSProblem.Type getProblemType() { return type; }

    public Map<String, Object> getParameters() { return parameters; }
}

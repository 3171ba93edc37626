// Stand-in for the maker's com.hcl.onetest.common.api.i18n.ParameterizedMessage (not served): a
// message key with named parameters, translated by the UI; written from its callers.
package com.hcl.onetest.common.api.i18n;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class ParameterizedMessage {

    private final String key;
    private final Map<String, Object> parameters;

    @JsonCreator
    public ParameterizedMessage(@JsonProperty("key") String key,
            @JsonProperty("parameters") Map<String, Object> parameters) {
        this.key = key;
        this.parameters = parameters;
    }

    @JsonGetter("key")
    public String key() {
        return key;
    }

    @JsonGetter("parameters")
    public Map<String, Object> parameters() {
        return parameters;
    }
}

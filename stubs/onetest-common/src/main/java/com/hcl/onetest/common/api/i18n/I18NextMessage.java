// Stand-in for the maker's com.hcl.onetest.common.api.i18n.I18NextMessage (not served): a
// ParameterizedMessage in the i18next format; written from its callers.
package com.hcl.onetest.common.api.i18n;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class I18NextMessage extends ParameterizedMessage {

    @JsonCreator
    public I18NextMessage(@JsonProperty("key") String key, @JsonProperty("parameters") Map<String, Object> parameters) {
        super(key, parameters);
    }
}

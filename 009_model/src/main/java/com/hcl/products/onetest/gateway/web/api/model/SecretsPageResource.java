package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One page of secrets entries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsPageResource {
}

package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The users that may read a secrets entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsACLPage {
}

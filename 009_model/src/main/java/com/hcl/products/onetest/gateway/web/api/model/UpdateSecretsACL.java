package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Change of the access list of a secrets entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateSecretsACL {
}

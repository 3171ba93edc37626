package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A role asked for one user, in a bulk role request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleByUser {
}

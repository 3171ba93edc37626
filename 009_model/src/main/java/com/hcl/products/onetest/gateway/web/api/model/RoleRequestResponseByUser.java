package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Outcome of a bulk role request for one user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleRequestResponseByUser {
}

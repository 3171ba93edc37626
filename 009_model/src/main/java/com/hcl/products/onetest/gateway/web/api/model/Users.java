package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Users found by a search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Users {
}

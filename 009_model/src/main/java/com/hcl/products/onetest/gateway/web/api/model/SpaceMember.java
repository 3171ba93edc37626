package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A member of a space with the permissions held there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceMember {
}

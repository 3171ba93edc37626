package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of a partial project update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectUpdate {
}

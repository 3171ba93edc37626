package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One page of the members of a project.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectMembers {
}

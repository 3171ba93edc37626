package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Delimiter of the components of a group; the service reads none of its properties, so they are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Delimiter {
}

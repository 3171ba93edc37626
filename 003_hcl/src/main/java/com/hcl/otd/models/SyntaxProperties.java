package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Syntax properties of an item; the service reads none of its properties, so they are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyntaxProperties {
}

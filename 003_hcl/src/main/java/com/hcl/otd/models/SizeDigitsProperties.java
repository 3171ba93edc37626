package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Size of a numeric item, in digits; the service reads none of its properties, so they are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SizeDigitsProperties {
}

package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Size of the content of a text item; the service reads none of its properties, so they are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SizeContentProperties {
}

package com.hcl.otd.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An item of the exclude-character list of a group; the service reads none of its properties, so they are ignored on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ECItem {
}

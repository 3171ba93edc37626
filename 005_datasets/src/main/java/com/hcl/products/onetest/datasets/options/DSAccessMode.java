/*
 * Access kinds a cursor may request, stored and changeable in CursorOptions.
 */
package com.hcl.products.onetest.datasets.options;

public enum DSAccessMode {
    READ,
    READWRITE,
    OVERWRITE,
    DELETE
}

/*
 * Lists two stubbing modes, DIRECT and PROXY.
 */
package com.hcl.products.test.it.kafka;

public enum StubbingType {
    DIRECT,
    PROXY
}

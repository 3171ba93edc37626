/*
 * Lists the two connection kinds, MASTER and PARKED_SESSION, visible only within this package.
 */
package com.hcl.products.test.it.dbgzagent;

enum ConnectionType {
    MASTER,
    PARKED_SESSION;
}

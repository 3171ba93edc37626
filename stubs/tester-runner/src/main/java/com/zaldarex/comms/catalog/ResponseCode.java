// Stand-in for the desktop tester's response codes.
package com.zaldarex.comms.catalog;

public enum ResponseCode {
    OK, ERROR
}

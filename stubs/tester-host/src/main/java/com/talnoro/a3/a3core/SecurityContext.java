// Stand-in for com.talnoro.a3.a3core.SecurityContext of the desktop tester's API (a host program, not
// served): the security context of a monitor. Written from its callers (014_camel).
package com.talnoro.a3.a3core;

public interface SecurityContext {

    /** The token the host's servers (the virtualisation server) accept for the monitor's user. */
    String getSecurityToken();
}

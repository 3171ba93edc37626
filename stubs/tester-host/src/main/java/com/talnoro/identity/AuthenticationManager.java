// Stand-in for com.talnoro.identity.AuthenticationManager of the desktop tester's API (a host
// program, not served): the host's identities. Written from its callers (014_camel, which only
// passes it on).
package com.talnoro.identity;

public class AuthenticationManager {
}

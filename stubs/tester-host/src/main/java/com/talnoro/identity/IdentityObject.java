// Stand-in for com.talnoro.identity.IdentityObject of the desktop tester's API (a host program, not
// served): one entry (a certificate, or a key with its certificate) of an identity store. Written from
// its callers (016_k8s).
package com.talnoro.identity;

import java.security.Key;
import java.security.cert.X509Certificate;

public interface IdentityObject {

    X509Certificate getCertificate();

    /** The private key, or null for a certificate entry. */
    Key getKey();
}

// Stand-in for com.talnoro.wsSecurity.KeyStoreUtil of the desktop tester's API (a host program, not
// served): certificates and keys as PEM text. Written from its callers (016_k8s).
package com.talnoro.wsSecurity;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

public final class KeyStoreUtil {

    private KeyStoreUtil() {
    }

    public static String certificateToPem(X509Certificate certificate) throws CertificateEncodingException {
        return pem("CERTIFICATE", certificate.getEncoded());
    }

    /** A private key in its PKCS#8 encoding ("PRIVATE KEY"). */
    public static String keyToPem(Key key) {
        return pem("PRIVATE KEY", key.getEncoded());
    }

    private static String pem(String type, byte[] der) {
        String body = new String(Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encode(der), StandardCharsets.US_ASCII);
        return "-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n";
    }
}

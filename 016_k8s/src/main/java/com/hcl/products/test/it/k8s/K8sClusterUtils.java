/*
 * Builds a Kubernetes API client from one cluster's settings, resolving certificates and keys
 * through the identity stores of the given authentication manager. It sets an optional trusted CA,
 * the TLS-verify switch and the base path, then adds at most one authentication method, chosen by
 * the auth type. If the chosen type's credentials are missing or blank, the client is built
 * without authentication instead of failing.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityObject;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.wsSecurity.KeyStoreUtil;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.credentials.AccessTokenAuthentication;
import io.kubernetes.client.util.credentials.ClientCertificateAuthentication;
import io.kubernetes.client.util.credentials.UsernamePasswordAuthentication;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class K8sClusterUtils {

    public static ApiClient buildApiClient(final K8sClusterSettings settings, final AuthenticationManager authManager) throws CertificateEncodingException, IOException {
        final ClientBuilder builder = new ClientBuilder();
        // The CA is added only when a store ID is set and the aliased entry has a certificate; the
        // builder takes the certificate's DER encoding.
        if (settings.getCaIdentityStoreId() != null) {
            final IdentityStoreResource caStore = authManager.getIdentityStore(settings.getCaIdentityStoreId());
            final X509Certificate certificate = caStore.getIdentityObject(settings.getCaCertAlias()).getCertificate();
            if (certificate != null) {
                builder.setCertificateAuthority(certificate.getEncoded());
            }
        }
        builder.setVerifyingSsl(!settings.isSkipTlsVerify());
        // The address is used as given as the client's base path.
        builder.setBasePath(settings.getAddress());

        if (settings.getAuthType() != null) {
            switch (settings.getAuthType()) {
            case CERTS:
                if (settings.getClientIdStoreId() != null) {
                    final IdentityStoreResource clientIdStore = authManager.getIdentityStore(settings.getClientIdStoreId());
                    final IdentityObject clientKeyPair = clientIdStore.getIdentityObject(settings.getClientKeyAlias());
                    // The key pair is converted to PEM text because the client certificate
                    // authentication is constructed from PEM bytes; the store's password is set as
                    // the key passphrase.
                    final String pemCert = KeyStoreUtil.certificateToPem(clientKeyPair.getCertificate());
                    final String pemKey = KeyStoreUtil.keyToPem(clientKeyPair.getKey());
                    final ClientCertificateAuthentication clientCertAuth = new ClientCertificateAuthentication(pemCert.getBytes(), pemKey.getBytes());
                    clientCertAuth.setPassphrase(clientIdStore.getPassword());
                    builder.setAuthentication(clientCertAuth);
                }
                break;
            case BASIC:
                // The username and password must both be non-blank; the stored password is turned
                // into plain text before it is handed over.
                if (!StringUtils.isBlankOrNull(settings.getUsername()) && !StringUtils.isBlankOrNull(settings.getPassword())){
                    builder.setAuthentication(new UsernamePasswordAuthentication(settings.getUsername(), GeneralUtils.getPlainTextPassword(settings.getPassword())));
                }
                break;
            case TOKEN:
                // A blank or null token means no authentication is set.
                if (!StringUtils.isBlankOrNull(settings.getBearerToken())) {
                    builder.setAuthentication(new AccessTokenAuthentication(settings.getBearerToken()));
                }
                break;
            default:
                break;
            }
        }

        return builder.build();
    }

}

/*
 * Turns a key store file and its password into key managers that present the client certificate
 * held in it. The file is read again on each getKeyManagers call, so a changed file takes effect
 * on the next call.
 */
package com.ibm.rqm.integration.client.clientlib;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Client certificate kept in a key store file (PKCS#12, or JKS) protected by one password.
 */
public class SSLCertificateLoginInfo {

	private final String certificatePath;
	private final String certificatePassword;

	public SSLCertificateLoginInfo(String certificatePath, String certificatePassword) {
		this.certificatePath = certificatePath;
		this.certificatePassword = certificatePassword;
	}

	/**
	 * The one password opens the store and, through kmf.init, its private keys as well, so a key
	 * entry with a different password fails with UnrecoverableKeyException. A null password is
	 * passed on as null to both calls.
	 */
	public KeyManager[] getKeyManagers() throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		char[] password = certificatePassword == null ? null : certificatePassword.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		try (InputStream in = new FileInputStream(certificatePath)) {
			keyStore.load(in, password);
		} catch (IOException | CertificateException e) {
			// Read and parse failures are rethrown as KeyStoreException with the file path in the
			// message, so callers deal with a single exception type.
			throw new KeyStoreException(new StringBuilder("Unable to read the certificate ").append(certificatePath).toString(), e);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		return kmf.getKeyManagers();
	}
}

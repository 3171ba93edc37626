package com.ibm.rqm.integration.client.clientlib;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Client certificates of a smart card, as the Windows certificate store of the user ("Windows-MY",
 * SunMSCAPI) shows them: there is no such store elsewhere, so off Windows getKeyManagers throws
 * KeyStoreException and getAliases is empty. The key managers come from KeyStoreKeyManagerProvider,
 * which JFSHttpsClient registers.
 */
public class SmartCardLoginInfo {

	private static final String KEYSTORE_TYPE = "Windows-MY"; //$NON-NLS-1$

	private final String keystoreAlias;

	public SmartCardLoginInfo() {
		this(null);
	}

	public SmartCardLoginInfo(String keystoreAlias) {
		this.keystoreAlias = keystoreAlias;
	}

	public KeyManager[] getKeyManagers() throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyStoreKeyManagerProvider.ALGORITHM);
		try {
			// The store is loaded anew on every call, so a card inserted since the last call is
			// seen.
			kmf.init(new KeyStoreKeyManagerProvider.Parameters(loadKeyStore(), keystoreAlias));
		} catch (InvalidAlgorithmParameterException e) {
			// Wrapped so the method keeps the same checked exceptions as
			// SSLCertificateLoginInfo.getKeyManagers.
			throw new KeyStoreException(e);
		}
		return kmf.getKeyManagers();
	}

	/**
	 * @return the aliases of the certificates that have a private key, empty when the store can't be read
	 */
	public List<String> getAliases() {
		List<String> aliases = new ArrayList<String>();
		try {
			KeyStore keyStore = loadKeyStore();
			for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				// Only key entries count: trusted-certificate entries carry no private key to sign
				// with.
				if (keyStore.isKeyEntry(alias)) {
					aliases.add(alias);
				}
			}
		} catch (KeyStoreException e) {
			// Logged and swallowed, so an unreadable store gives an empty list rather than an
			// exception.
			Logger.Log.error("Unable to read the smart card certificates.", e); //$NON-NLS-1$
		}
		return aliases;
	}

	private KeyStore loadKeyStore() throws KeyStoreException {
		KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
		try {
			// The Windows store has no file or password, so both arguments are null.
			keyStore.load(null, null);
		} catch (Exception e) {
			// Any load failure, checked or not, becomes KeyStoreException so callers see one type.
			throw new KeyStoreException(e);
		}
		return keyStore;
	}
}

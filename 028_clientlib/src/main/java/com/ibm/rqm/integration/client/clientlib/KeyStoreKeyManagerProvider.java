/*
 * A JCA provider that registers one KeyManagerFactory algorithm whose factory yields a single
 * X509KeyManager over a key store. The factory is set up either the standard way, with a store and
 * key password and no alias filter, or with Parameters, carrying a store and alias and a null
 * password. During a handshake the key manager offers, for the first requested key type that
 * matches, the first key entry of that algorithm, limited to the alias when set; server-side
 * lookups return null and read errors become logged nulls.
 */
package com.ibm.rqm.integration.client.clientlib;

import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Principal;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

/**
 * Security provider of the key manager factory ALGORITHM: its key managers present a client
 * certificate of a key store (a smart card's), the chosen alias or else the first key entry whose
 * key type the server asks for.
 */
public class KeyStoreKeyManagerProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public static final String ALGORITHM = "KeyStoreKeyManager"; //$NON-NLS-1$

	public KeyStoreKeyManagerProvider() {
		super("KeyStoreKeyManagerProvider", "1.0", "Key managers over a key store, by alias"); //$NON-NLS-1$
		// JCA maps the key KeyManagerFactory.<algorithm> to this class name and instantiates it
		// reflectively, so Factory must stay public with a no-argument constructor.
		put("KeyManagerFactory." + ALGORITHM, Factory.class.getName()); //$NON-NLS-1$
	}

	/** Initialises the factory: the key store (keys without password) and the alias (null: any). */
	public static final class Parameters implements ManagerFactoryParameters {
		final KeyStore keyStore;
		final String alias;

		public Parameters(KeyStore keyStore, String alias) {
			this.keyStore = keyStore;
			this.alias = alias;
		}
	}

	public static final class Factory extends KeyManagerFactorySpi {
		private KeyManager[] keyManagers;

		protected void engineInit(KeyStore ks, char[] password) {
			// Standard init: the password unlocks keys in getPrivateKey, and the null alias admits
			// any matching entry.
			keyManagers = new KeyManager[] { new AliasKeyManager(ks, password, null) };
		}

		protected void engineInit(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
			if (!(spec instanceof Parameters)) {
				throw new InvalidAlgorithmParameterException("Expected KeyStoreKeyManagerProvider.Parameters"); //$NON-NLS-1$
			}
			Parameters p = (Parameters) spec;
			// Here the password is null, so getKey is called without one.
			keyManagers = new KeyManager[] { new AliasKeyManager(p.keyStore, null, p.alias) };
		}

		protected KeyManager[] engineGetKeyManagers() {
			return keyManagers;
		}
	}

	private static final class AliasKeyManager implements X509KeyManager {
		private final KeyStore keyStore;
		private final char[] password;
		private final String alias;

		AliasKeyManager(KeyStore keyStore, char[] password, String alias) {
			this.keyStore = keyStore;
			this.password = password;
			this.alias = alias;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			List<String> aliases = new ArrayList<String>();
			try {
				for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
					String next = e.nextElement();
					Certificate cert = keyStore.getCertificate(next);
					// Kept only if it matches the set alias, is a key entry, has a certificate and
					// that certificate's public-key algorithm equals keyType; issuers are not
					// consulted.
					if ((alias == null || alias.equals(next)) && keyStore.isKeyEntry(next) && cert != null
							&& cert.getPublicKey().getAlgorithm().equals(keyType)) {
						aliases.add(next);
					}
				}
			} catch (Exception e) {
				Logger.Log.error("Unable to read the key store aliases.", e); //$NON-NLS-1$
			}
			// null instead of an empty array when nothing matches, which chooseClientAlias tests
			// for; a read error ends the scan, keeping what was found.
			return aliases.isEmpty() ? null : aliases.toArray(new String[0]);
		}

		public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
			// The server's key type order sets preference, then the store's alias order: with [EC,
			// RSA] and one RSA entry card, EC yields null and RSA yields card.
			for (String keyType : keyTypes) {
				String[] aliases = getClientAliases(keyType, issuers);
				if (aliases != null) {
					return aliases[0];
				}
			}
			return null;
		}

		public X509Certificate[] getCertificateChain(String name) {
			try {
				Certificate[] chain = keyStore.getCertificateChain(name);
				if (chain == null) {
					return null;
				}
				// Copied element by element since the array itself cannot be cast; a non-X.509
				// entry throws ClassCastException, caught below as null.
				X509Certificate[] result = new X509Certificate[chain.length];
				for (int i = 0; i < chain.length; i++) {
					result[i] = (X509Certificate) chain[i];
				}
				return result;
			} catch (Exception e) {
				Logger.Log.error("Unable to read the certificate chain of " + name, e); //$NON-NLS-1$
				return null;
			}
		}

		public PrivateKey getPrivateKey(String name) {
			try {
				// A missing alias gives null; a key that is not a PrivateKey throws and also ends
				// as null.
				return (PrivateKey) keyStore.getKey(name, password);
			} catch (Exception e) {
				Logger.Log.error("Unable to read the private key of " + name, e); //$NON-NLS-1$
				return null;
			}
		}

		// A client key manager only: it offers no server certificate.
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}

		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return null;
		}
	}
}

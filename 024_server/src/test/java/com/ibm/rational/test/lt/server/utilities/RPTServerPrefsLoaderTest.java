/*
 * Reads preferences through RPTServerPrefsLoader from the store TestHost.start fills with the
 * plug-in's defaults and from a secure storage opened on a new temp file, both shared by the
 * tests. remoteAccessWithFormLogin restores only LOCALHOST_ONLY, the switch localhostOnlyByDefault
 * reads; the other keys it sets stay changed.
 */
package com.ibm.rational.test.lt.server.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.TestHost;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthenticationType;

import java.net.InetAddress;
import java.nio.file.Files;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Preferences from the preference stores (no forcing system property in this JVM). */
class RPTServerPrefsLoaderTest {

	static PreferenceStore store;
	static ISecurePreferences secure;

	@BeforeAll
	static void host() throws Exception {
		store = TestHost.start();
		// createTempFile leaves an empty file, which the secure storage then uses as its location;
		// null means default options.
		secure = SecurePreferencesFactory.open(Files.createTempFile("secure", ".storage").toUri().toURL(), null);
	}

	@Test
	void localhostOnlyByDefault() {
		ServerPreferences prefs = RPTServerPrefsLoader.getPreferences(store, secure);
		assertFalse(prefs.isAllowRemoteAccess());
		assertNull(prefs.getRemoteAccess());
		// Defaults from ServerPreferenceInitializer: local 7878, load generation 7080 plain and
		// 7443 secure, with security off.
		assertEquals(7878, prefs.getLocalAccess().getLocalPort());
		assertEquals(7080, prefs.getLoadGeneration().getNonSecurePort());
		assertEquals(7443, prefs.getLoadGeneration().getSecurePort());
		assertFalse(prefs.getLoadGeneration().isSecure());
	}

	@Test
	void remoteAccessWithFormLogin() throws Exception {
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_LOCALHOST_ONLY, false);
		// NOTSECURE with USERAUTH gives form login on plain HTTP, advertised on the local host's
		// address with port 18080.
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_NOTSECURE, true);
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_USERAUTH, true);
		store.setValue(RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT, 18080);
		// Credentials go into the secure storage, not the store; false stores them without
		// encryption.
		secure.put(RPTServerBundlePlugin.RPT_SERVER_USERID, "alice", false);
		secure.put(RPTServerBundlePlugin.RPT_SERVER_PASSWORD, "secret", false);
		try {
			RemoteAccessPreferences remote = RPTServerPrefsLoader.getPreferences(store, secure).getRemoteAccess();
			assertEquals(UserAuthenticationType.FormAuth, remote.getUserAuthenticationType());
			assertEquals("alice", remote.getUserAuthentication().getUserName());
			assertEquals("secret", remote.getUserAuthentication().getUserPassword());
			assertEquals("http://" + InetAddress.getLocalHost().getHostAddress() + ":18080", remote.getAdvertisedUrl());
		} finally {
			store.setToDefault(RPTServerBundlePlugin.RPT_SERVER_LOCALHOST_ONLY);
		}
	}

	@Test
	void remoteAccessFromTheGivenStore() {
		// the plug-in's store says localhost only; a fresh store does not
		assertTrue(RPTServerPrefsLoader.getPreferences(new PreferenceStore(), secure).isAllowRemoteAccess());
	}
}

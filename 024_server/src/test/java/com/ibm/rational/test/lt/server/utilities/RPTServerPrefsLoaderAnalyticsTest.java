/*
 * Sets ANALYTICS_PORT and ANALYTICS_ADVERTISE before TestHost.start, then checks the remote access
 * RPTServerPrefsLoader derives from them, with only the default store and no secure storage.
 */
package com.ibm.rational.test.lt.server.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.rational.test.lt.server.TestHost;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthentication;
import com.ibm.rational.test.lt.server.settings.UserAuthenticationType;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ANALYTICS_PORT and ANALYTICS_ADVERTISE, read once per JVM (this test class has its own). */
class RPTServerPrefsLoaderAnalyticsTest {

	static PreferenceStore store;

	@BeforeAll
	static void host() throws Exception {
		// From this value the test expects HTTPS on port 19443, basic authentication with password
		// secret, and a generated, non-empty user name.
		System.setProperty("ANALYTICS_PORT", "https::secret:19443");
		System.setProperty("ANALYTICS_ADVERTISE", "subnet:127.1.2.3");
		store = TestHost.start();
	}

	@Test
	void securePortGeneratedUserAdvertisedOnSubnet() {
		// Called with null secure storage, so the assertions rest on the store's defaults and the
		// two properties.
		RemoteAccessPreferences remote = RPTServerPrefsLoader.getPreferences(store, null).getRemoteAccess();
		assertFalse(remote.isNoSecurityRequired());
		assertEquals(19443, remote.getSecurePort());
		assertEquals(UserAuthenticationType.BasicAuth, remote.getUserAuthenticationType());
		UserAuthentication user = remote.getUserAuthentication();
		assertEquals("secret", user.getUserPassword());
		assertFalse(user.getUserName().isEmpty());
		// 127.1.2.3 is within the loopback interface's /8; a generated user goes into the URL
		assertEquals("https://" + user.getUserName() + ":secret@127.0.0.1:19443", remote.getAdvertisedUrl());
	}
}

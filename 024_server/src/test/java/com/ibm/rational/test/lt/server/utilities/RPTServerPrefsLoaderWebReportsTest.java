package com.ibm.rational.test.lt.server.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.test.lt.server.TestHost;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthenticationType;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** WEB_REPORTS_PORT and the agent base port, both read once per JVM (this test class has its own). */
class RPTServerPrefsLoaderWebReportsTest {

	static PreferenceStore store;

	@BeforeAll
	static void host() throws Exception {
		// Both properties are set before TestHost.start() because each is read once per JVM.
		System.setProperty("rptAgentServerBasePort", "9000");
		System.setProperty("WEB_REPORTS_PORT", "127.0.0.1:19090");
		store = TestHost.start();
	}

	@Test
	void webReportsPortForcesOpenRemoteAccess() {
		// No secure storage is needed: the forced remote access requires no login.
		ServerPreferences prefs = RPTServerPrefsLoader.getPreferences(store, null);
		RemoteAccessPreferences remote = prefs.getRemoteAccess();
		assertTrue(prefs.isAllowRemoteAccess());
		assertTrue(remote.isNoSecurityRequired());
		assertTrue(remote.isAllowScheduleExecutionControl());
		assertEquals(UserAuthenticationType.None, remote.getUserAuthenticationType());
		// the address is a subnet hint: the loopback interface's address is advertised
		assertEquals("http://127.0.0.1:19090", remote.getAdvertisedUrl());
		// every default port moves with the base: 7878 -> 9798, 7080 -> 9000, 7443 -> 9363
		assertEquals(9798, prefs.getLocalAccess().getLocalPort());
		// The offset is 9000 − 7080 = 1920, which is added to each default port.
		assertEquals(9000, prefs.getLoadGeneration().getNonSecurePort());
		assertEquals(9363, prefs.getLoadGeneration().getSecurePort());
		// While the property forces the preferences, the same object is returned on every call.
		assertSame(prefs, RPTServerPrefsLoader.getPreferences(store, null));
	}
}

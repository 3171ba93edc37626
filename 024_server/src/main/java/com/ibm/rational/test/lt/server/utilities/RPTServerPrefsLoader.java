package com.ibm.rational.test.lt.server.utilities;

import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.settings.LoadGenerationCommunicationPreferences;
import com.ibm.rational.test.lt.server.settings.LocalAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ObjectFactory;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthentication;
import com.ibm.rational.test.lt.server.settings.UserAuthenticationType;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Loader for RPT Server preferences.
 *
 */
public class RPTServerPrefsLoader
{
	/**
	 * Whether we already have computed the forced preferences.
	 */
	private static boolean forcedPreferencesComputed = false;
	private static ServerPreferences forcedPreferences = null;

    /** 
     * Loads the RPT server preferences.<br>
     * Also verifies if the system properties force some parameters from webreports or analytics.
     * @param prefStore preference store to get the remote, local and agent preferences from
     * @param securePref secure preference store needed for the username and password.
     * @return the server preferences.
     */
    public static ServerPreferences getPreferences(IPreferenceStore prefStore, ISecurePreferences securePref) {
        
    	// Once forced preferences exist, the same object is returned as is. The local and agent
    	// values stay as they were applied on the first call, and the prefStore of later calls is
    	// not read.
    	if (forcedPreferences != null) {
    		return forcedPreferences;
    	}
    	
    	// The system properties are read only once. The flag also remembers a null result, so a
    	// missing or invalid property is not parsed again.
    	if (!forcedPreferencesComputed) {
    		forcedPreferences = computeForcedPreferences();
    		forcedPreferencesComputed = true;
    	}
    	
        ServerPreferences ret;
    	if (forcedPreferences != null)
    	{
    		ret = forcedPreferences;
    	}
    	else
    	{
    		ret = computeRemotePrefsFromPreferenceStore(prefStore, securePref);
    	}
    	// Local and agent settings always come from the caller's store, and they replace any
    	// previous local or load generation entries on the object.
    	applyLocalPrefsFromPreferenceStore(ret, prefStore);
    	
        return ret;
    }

    /**
     * Gets the forced preferences from command-line system properties.</br>
     * Supported system properties are:
     * <li><b>WEB_REPORTS_PORT</b> - port on which the server is listening, either <i>port</i> or <i>address:port</i>, e.g. 12345 for port 12345.</li>
     * <li><b>ANALYTICS_PORT</b> - port at which this server is accessed, including user and password if necessary.
     * Supported communication protocols are http and https.
     * Examples: 
     * <ul><li>http:12345 - Non-secure communication over port 12345</li>
     * 	<li>https:443 - Secure communication over the standard https port 443.</li>
     *  <li>http:user:pass:12345 - Non-secure communication over port 12345, requiring user "user" and password "pass"</li>
     *  <li>https:user:pass:12345 - Secure communication over port 12345, requiring user "user" and password "pass"</li>
     * </ul>
     * If the username or password are empty they will automatically be generated.</li>
     * <li><b>ANALYTICS_ADVERTISE</b> - method for interpreting the URL present in the performance test results.
     * Supported methods are:
     * <ul><li>subnet:<i>pattern</i> - pattern is an address on the subnet where the host name of this server is expected to be found (example: <i>203.0.113.0</i>)</li>
     * <li>url:<i>URL</i> - URL to use when advertising this server</li></ul>
     * By default the address of the local host is advertised.
     * </ul>
     * @return the forced preferences, or <code>null</code> if none are set.
     */
    private static ServerPreferences computeForcedPreferences() {
    	String webReportPort = System.getProperty("WEB_REPORTS_PORT");
    	String analyticsPort = System.getProperty("ANALYTICS_PORT");
    	String analyticsAdvertise = System.getProperty("ANALYTICS_ADVERTISE");
    	if (webReportPort != null) {
    		return computeRemotePrefsFromWebReportsPort(webReportPort);
    	}
    	if (analyticsPort != null) {
    		return computeRemotePrefsFromAnalyticsProperties(analyticsPort, analyticsAdvertise);
    	}
    	return null;
	}

	/**
	 * Decodes the password stored in the secure preferences store.
	 * @param securePref secure preference store to read the password from.
	 * @return the decoded password or an empty string if couldn't.
	 */
	public static String decodePassword(ISecurePreferences securePref)
	{
		String encryptedPW = "";
		try
		{
			// The stored value is returned unchanged. If reading it fails, the empty default is
			// returned.
			encryptedPW = securePref.get(RPTServerBundlePlugin.RPT_SERVER_PASSWORD, "");
		}
		catch (StorageException e1)
		{
			e1.printStackTrace();
		}
		return encryptedPW;
	}

	/** 
	 * Apply local access preferences from the given store, the store must be a store for local only values.
	 * @param serverPrefs the preferences to update
	 * @param prefStore the preference store for the local access values
	 */
	private static void applyLocalPrefsFromPreferenceStore(ServerPreferences serverPrefs, IPreferenceStore prefStore) {
		ObjectFactory factory = new ObjectFactory();

		LocalAccessPreferences localPref = factory.createLocalAccessPreferences();
		serverPrefs.setLocalAccess(localPref);
		localPref.setLocalPort(RPTServerBundlePlugin.RPT_LOCAL_SERVER_PORT_DEFAULT);
		
		LoadGenerationCommunicationPreferences agentPref = factory.createLoadGenerationCommunicationPreferences();
		serverPrefs.setLoadGeneration(agentPref);
		agentPref.setSecure(prefStore.getBoolean(RPTServerBundlePlugin.RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION));
		agentPref.setNonSecurePort(prefStore.getInt(RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_UNSECURE_PORT));
		agentPref.setSecurePort(prefStore.getInt(RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_SECURE_PORT));
	}

	/** 
	 * Create computed preferences using the given store, the store must be a store for remote access.
	 * @param prefStore the preference store for the remote access.
	 * @return new computed preferences based on the given preference store.
	 */
	private static ServerPreferences computeRemotePrefsFromPreferenceStore(IPreferenceStore prefStore, ISecurePreferences securePref) {
		ObjectFactory factory = new ObjectFactory();
		
		ServerPreferences serverPrefs = factory.createServerPreferences();
		
		// The stored flag means localhost only, so remote access is its negation.
		serverPrefs.setAllowRemoteAccess(!prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_LOCALHOST_ONLY));
		serverPrefs.setLocalAccess(null);
		serverPrefs.setRemoteAccess(null);
		serverPrefs.setLoadGeneration(null);
		
		if (serverPrefs.isAllowRemoteAccess())
		{
			RemoteAccessPreferences remotePref = factory.createRemoteAccessPreferences();
			serverPrefs.setRemoteAccess(remotePref);
			remotePref.setAllowScheduleExecutionControl(prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_ALLOW_EXTERNAL_CONTROL));
			remotePref.setNoSecurityRequired(prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_NOTSECURE));
			remotePref.setUserAuthenticationType(prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_USERAUTH) ? UserAuthenticationType.FormAuth : UserAuthenticationType.None);
			remotePref.setNonSecurePort(prefStore.getInt(RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT));
			remotePref.setSecurePort(prefStore.getInt(RPTServerBundlePlugin.RPT_SERVER_SECURE_PORT));

			// This must follow the port and security settings, because the URL is built from the
			// secure or non-secure port that matches isNoSecurityRequired.
			remotePref.setAdvertisedUrl(buildUrlOnSubNet(null, null, remotePref));
			
			try
			{
				// Credentials are read only for FormAuth. A failure while reading them is printed,
				// and the preferences are still returned without complete authentication.
				if (remotePref.getUserAuthenticationType() != UserAuthenticationType.None)
				{
					UserAuthentication userAuth = factory.createUserAuthentication();
					remotePref.setUserAuthentication(userAuth);
					userAuth.setUserName(securePref.get(RPTServerBundlePlugin.RPT_SERVER_USERID, ""));
					userAuth.setUserPassword(decodePassword(securePref));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return serverPrefs;
	}
	
	/**
	 * Builds non-secure remote access without authentication from WEB_REPORTS_PORT. The address,
	 * if given, is used only as the subnet hint for the advertised host.
	 */
	private static ServerPreferences computeRemotePrefsFromWebReportsPort(String property) {
		ObjectFactory factory = new ObjectFactory();
		ServerPreferences serverPrefs = factory.createServerPreferences();
		WebReportsPort parsed;
		try
		{
			parsed = new WebReportsPort(property);
		}
		catch (IllegalArgumentException e)
		{
			// Returning null makes the caller fall back to the preference store.
			logError("Ignoring property RPT_SERVER_NONSECURE_PORT as it does not contain a valid value, either port or address:port");
			return null;
		}
		serverPrefs.setAllowRemoteAccess(true);
		RemoteAccessPreferences remotePref = factory.createRemoteAccessPreferences();
		serverPrefs.setRemoteAccess(remotePref);
		
		remotePref.setNonSecurePort(parsed.port);
		remotePref.setNoSecurityRequired(true);
		
		remotePref.setUserAuthenticationType(UserAuthenticationType.None);
		
		// This must come after the port and security flag are set, because the URL builder reads
		// them from remotePref.
		remotePref.setAdvertisedUrl(buildUrlOnSubNet(parsed.address, null, remotePref));
		   /* Enable remote schedule execution control */
		   
         remotePref.setAllowScheduleExecutionControl(true);
		return serverPrefs;
	}
	
	private static ServerPreferences computeRemotePrefsFromAnalyticsProperties(String portProperty, String advertiseProperty) {
		ObjectFactory factory = new ObjectFactory();
		ServerPreferences serverPrefs = factory.createServerPreferences();
		AnalyticsPort parsedPort;
		try
		{
			parsedPort = new AnalyticsPort(portProperty);
		}
		catch (IllegalArgumentException e)
		{
			logError("Ignoring property RPT_SERVER_NONSECURE_PORT as it does not contain a valid value, either port or address:port");
			return null;
		}
		serverPrefs.setAllowRemoteAccess(true);
		RemoteAccessPreferences remotePref = factory.createRemoteAccessPreferences();
		serverPrefs.setRemoteAccess(remotePref);
		
		// Only an explicit "https" selects the secure port. A bare port with no protocol leaves
		// protocol null and is served over http.
		if (parsedPort.protocol == Protocol.HTTPS) {
			remotePref.setSecurePort(parsedPort.port);
			remotePref.setNoSecurityRequired(false);
		} else {
			remotePref.setNonSecurePort(parsedPort.port);
			remotePref.setNoSecurityRequired(true);
		}
		
		// The user is non-null only when the property had four segments.
		if (parsedPort.user != null) {
			remotePref.setUserAuthenticationType(UserAuthenticationType.BasicAuth);
			UserAuthentication auth = new UserAuthentication();
			auth.setUserName(parsedPort.user);
			auth.setUserPassword(parsedPort.password);
			remotePref.setUserAuthentication(auth);
		} else {
			remotePref.setUserAuthenticationType(UserAuthenticationType.None);
		}
		
		// This must follow the port, security and user settings. An invalid ANALYTICS_ADVERTISE
		// throws from here instead of falling back.
		remotePref.setAdvertisedUrl(computeAdvertisedUrl(advertiseProperty, parsedPort, remotePref));
        /* Enable remote schedule execution by default. */
        
        remotePref.setAllowScheduleExecutionControl(true);
		return serverPrefs;
	}

	private static String computeAdvertisedUrl(String advertiseProperty, AnalyticsPort port, RemoteAccessPreferences remotePref) {
		if (advertiseProperty == null) {
			return buildUrlOnSubNet(null, port, remotePref);
		}
		AnalyticsAdvertise parsedAdvertise = new AnalyticsAdvertise(advertiseProperty);
		// The default branch can only be reached if a new AdvertiseMethod is added without
		// handling it here.
		switch (parsedAdvertise.method) {
			case URL:
				return buildUrl(parsedAdvertise.argument, port);
			case SUBNET:
				return buildUrlOnSubNet(parsedAdvertise.argument, port, remotePref);
			default:
				throw new IllegalStateException();
		}
	}
	
	/**
	 * Builds an RPT advertised URL.
	 * If the port has a generated user/password we will apply the user/password to the URL.
	 * @param url base URL to apply the generated user and password.
	 * @param port parsed port.
	 * @return URL with embedded user/password if necessary.
	 */
	private static String buildUrl(String url, AnalyticsPort port) {
		try
		{
			URI parsed = new URI(url);
			// The URL is still parsed first, so it is validated even when it is returned
			// unchanged. User info is added only for generated credentials, because explicitly
			// given ones are assumed to be known to clients.
			if (!port.userOrPasswordGenerated) {
				return url;
			}
			return new URI(parsed.getScheme(), 
					port.user + ':' + port.password, 
					parsed.getHost(), 
					parsed.getPort(), 
					parsed.getPath(), 
					parsed.getQuery(), 
					parsed.getFragment()).toString();
		}
		catch (URISyntaxException e)
		{
			throw new IllegalStateException("Invalid URL specified on property ANALYTICS_ADVERTISE");
		}
		
	}

	/** 
	 * Create a advertised URL by using the given subNet preference property (may be <code>null</code>), the given port and remote preferences.
	 * @param subNetPreference Preferred subNet used when searching for the local name of this host.  May be <code>null</code>.  
	 * @param port port used to access this server, or <code>null</code>.
	 * @param remote the remote preferences of this server. MUST NOT be <code>null</code>.
	 * @return the URL to advertise.
	 */
	private static String buildUrlOnSubNet(String subNetPreference, AnalyticsPort port, RemoteAccessPreferences remote) {
		
		String hostName = ""; //$NON-NLS-1$
		try
		{
			hostName = computeHostName(subNetPreference);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		
		boolean isNotSecure = remote.isNoSecurityRequired();
		String protocol = isNotSecure ? "http:" : "https:";
		int portNumber = isNotSecure ? remote.getNonSecurePort() : remote.getSecurePort();
		
		String userInfo = "";
		if (port != null && port.userOrPasswordGenerated) {
			userInfo = port.user + ':' + port.password + '@';
		}

		return protocol + "//" + userInfo + hostName + ":" + portNumber; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Searches for the IP address of a network interface connected to the given subnet
	 * or defaults to the IP address of the local host.
	 * @param ipSubnet address on the preferred subnet, or <code>null</code>
	 * @return the IP address to use as host name
	 * @throws UnknownHostException if the local host address cannot be resolved
	 */
	private static String computeHostName(String ipSubnet) throws UnknownHostException {
		InetAddress preferredSubnet = null;
		if (ipSubnet != null)
		{
			try
			{
				preferredSubnet = InetAddress.getByName(ipSubnet);
			}
			catch (Exception e)
			{
				// An unparseable subnet hint is logged and the local host address is used instead.
				RPTServerBundlePlugin.getDefault().logError("Unable to parse preferred subnet \"" + ipSubnet + "\". Ignoring this preference.", e );
			}
		}
		
		if (preferredSubnet != null)
		{
			try
			{
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	            while (interfaces.hasMoreElements()) {
	                NetworkInterface intf = interfaces.nextElement();
	               List<InterfaceAddress> interfaceAddresses = intf.getInterfaceAddresses();
	               // The prefix length of each interface address is tested against every address
	               // of the same interface, so the first matching address wins.
	               for (InterfaceAddress intfAddr : interfaceAddresses)
	               {
	            	   int prefixLength = intfAddr.getNetworkPrefixLength();
                       Enumeration<InetAddress> addresses = intf.getInetAddresses();
	                   while (addresses.hasMoreElements()) {
	                       InetAddress addr = addresses.nextElement();
	                       if( isOnSameSubnet(addr, preferredSubnet, prefixLength))
	                       {
	                       	return addr.getHostAddress();
	                       }
	                   }
	                   
	               }
	            }
	            
			}
			catch (Exception e) {
				RPTServerBundlePlugin.getDefault().logError("Unable determine public host name based on preferred subnet. Will default to first network interface.", e );
			}
		}
        // This is used when there is no hint, when no interface matched, or when enumeration
        // failed. The local host address, not its name, is returned.
        return InetAddress.getLocalHost().getHostAddress();
	}
	
	/**
	 * Determines if the two addresses are on the same sub-net (i.e. match) up to the specified number of bits.
	 * 
	 * @param addr1 First InetAddress to use for comparison
	 * 
	 * @param addr2 Second InetAddress to use for comparison
	 * 
	 * @param prefixLength the number of bits to use for comparison.
	 * 
	 * @return true if the IP addresses match up to the specified network prefix length, false otherwise.
	 */
	private static boolean isOnSameSubnet(InetAddress addr1, InetAddress addr2, int prefixLength) {
		byte [] a1 = addr1.getAddress();
		byte [] a2 = addr2.getAddress();
		// IPv4 and IPv6 addresses never match each other.
		if (a1.length != a2.length){
			return false;
		}
		
		// This rejects prefixes that need more bytes than the address has. Example: a 33-bit
		// prefix on a 4-byte address gives 32/8 = 4, which is rejected. A zero prefix gives an
		// all-zero mask, which matches everything.
		if (((prefixLength-1)/8) >= a1.length) {
			return false; // prefix longer than the address
		}
		
		byte [] m = toMask(prefixLength, a1.length);
		
		for (int i=0; i<a1.length; i++){
			if ((a1[i] & m[i]) != (a2[i] & m[i])) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Creates a network mask as a byte array of the specified length using the specified number of (1) bits.
	 * 
	 * @param prefixLength the number of network part bits to be enabled in the mask 
	 * 
	 * @param addressLength The number of bytes in the mask
	 * 
	 * @return A byte array containing the network mask
	 */
	private static byte [] toMask(int prefixLength, int addressLength) {
		byte [] ret = new byte [addressLength];
		
		for (int i=0; i<prefixLength; i++) {
			// Bits are set from the most significant bit of each byte. Example: prefix 20 on 4
			// bytes gives 0xFF, 0xFF, 0xF0, 0x00.
			ret[i/8] |= 0x80>>>(i%8);
		}
	
		return ret;
	}
	
	private RPTServerPrefsLoader()
	{
	}
	
	private enum Protocol {HTTP, HTTPS};
	
	private enum AdvertiseMethod {URL, SUBNET};
	
	private static class WebReportsPort {
		public final String address;

		public final int port;
		
		public WebReportsPort(String property) {
			
			// A value without a colon must be a plain port number, and no address is recorded.
			if (!property.contains(":")) {
				try {
					this.port = Integer.parseInt(property);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				this.address = null;
				return;
			}
			
			try
			{
				// A dummy scheme lets URI parse "address:port" as host and port.
				URI uri = new URI("my://" + property);
				this.address = uri.getHost();
				this.port = uri.getPort();
				// getPort returns -1 when the port is missing or could not be parsed as a server
				// authority.
				if (this.port == -1) {
					throw new IllegalArgumentException();
				}
			}
			catch (URISyntaxException e)
			{
				throw new IllegalArgumentException();
			}
		}
	}
	
	private static class AnalyticsAdvertise {
		public AdvertiseMethod method;
		public String argument;
		
		public AnalyticsAdvertise(String property) {
			if (property.startsWith("url:")) {
				this.method = AdvertiseMethod.URL;
				this.argument = property.substring(4);
			} else if (property.startsWith("subnet:")) {
				this.method = AdvertiseMethod.SUBNET;
				this.argument = property.substring(7);
			} else {
				throw new IllegalArgumentException("Unknown advertise method " + property);
			}
		}
	}

	private static class AnalyticsPort {
		public Protocol protocol;
		public String user;
		public String password;
		public int port;
		public boolean userOrPasswordGenerated;

		private static Protocol parseProtocol(String p) {
			if ("http".equals(p)) {
				return Protocol.HTTP;
			}
			if ("https".equals(p)) {
				return Protocol.HTTPS;
			}
			throw new IllegalArgumentException("Unknown protocol " + p);
		}
		
		public AnalyticsPort(String property) {
			// Examples: "12345" has one segment and no protocol, "https:443" has two, and
			// "http:u:p:80" has four. With three segments the middle one is ignored. An empty user
			// or password, as in "http::p:80", is generated.
			String[] segments = property.split(":");
			if (segments.length == 4) {
				this.user = segments[1];
				this.password = segments[2];
				generateUserPassword();
			}
			// The protocol is validated for any multi-segment value, even one with a wrong segment
			// count.
			if (segments.length > 1) {
				this.protocol = parseProtocol(segments[0]);
			}
			// The port is always the last segment, whatever the segment count.
			String portSegment = segments[segments.length - 1];
			try {
				this.port = Integer.parseInt(portSegment);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid port - " + portSegment);
			}
		}
		
		
		/** 
		 * Generate a user or password. 
		 * The user and password have to contain at least one character, therefore if the user or password
		 * is defined as an empty string it will get generated.
		 */
		private void generateUserPassword() {
			/* nothing to generate */
			if (!this.user.isEmpty() && !this.password.isEmpty()) {
				return;
			}
			SecureRandom random = new SecureRandom();
			if (this.user.isEmpty()) {
				this.user = generateRandomString(random);
			}
			if (this.password.isEmpty()) {
				this.password = generateRandomString(random);
			}
			// This flag makes the advertised URL carry the credentials, since they cannot be known
			// otherwise.
			this.userOrPasswordGenerated = true;
		}

		private static String generateRandomString(SecureRandom random) {
			StringBuilder sb = new StringBuilder();
			for (int i=0; i < 8; i++) {
				// Each round appends a base-36 rendering of a random long, up to 13 characters, so
				// the result is roughly 100 characters long.
				sb.append(Long.toString(Math.abs(random.nextLong()), 36));
			}
			return sb.toString();
		}
	}
	
	private static void logError(String error) {
		RPTServerBundlePlugin.
		getDefault().logError(error);
	}
	
}

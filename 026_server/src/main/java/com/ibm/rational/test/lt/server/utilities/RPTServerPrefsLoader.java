/*
 * Builds the server preferences object, taking the remote-access part from system properties when
 * WEB_REPORTS_PORT or ANALYTICS_PORT is set and otherwise from the bundle plugin's preference
 * store and secure storage. getPreferences is the entry point: it computes the property-based
 * ("forced") preferences once, falls back to the stores, then always attaches local-access and
 * load-generation parts. The property parsers (WebReportsPort, AnalyticsPort, AnalyticsAdvertise)
 * turn property text into ports, protocol, credentials and an advertise method, and the advertised
 * URL is built either from a given URL or from the local interface address that shares a subnet
 * with a hint.
 */
package com.ibm.rational.test.lt.server.utilities;

import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.settings.LoadGenerationCommunicationPreferences;
import com.ibm.rational.test.lt.server.settings.LocalAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ObjectFactory;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthentication;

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

public class RPTServerPrefsLoader {

    /**
     * Separates "not yet computed" from "computed and absent", since forcedPreferences stays null
     * when no property is set or its port is invalid; both fields are static and shared by every
     * caller.
     */
    private static boolean forcedPreferencesComputed = false;
    private static ServerPreferences forcedPreferences = null;

    /**
     * Only the local and load-generation parts come from prefStore; the stored remote part is read
     * from the plugin's own store. Once forced preferences exist, later calls return that same
     * object, already filled by the first call, without reading prefStore again.
     */
    public static ServerPreferences getPreferences(IPreferenceStore prefStore, ISecurePreferences securePref) {
        if (forcedPreferences != null) {
            return forcedPreferences;
        } else if (!forcedPreferencesComputed) {
            forcedPreferences = computeForcedPreferences();
            forcedPreferencesComputed = true;
        }

        ServerPreferences ret;
        if (forcedPreferences != null) {
            ret = forcedPreferences;
        } else {
            // A new object is built on every call when nothing is forced, so later changes in the
            // store show up.
            ret = computeRemotePrefsFromPreferenceStore(
                    RPTServerBundlePlugin.getDefault().getPreferenceStore(),
                    securePref);
        }

        // Replaces any local-access and load-generation parts already present on ret.
        applyLocalPrefsFromPreferenceStore(ret, prefStore);
        return ret;
    }

    /**
     * WEB_REPORTS_PORT wins when both port properties are set; ANALYTICS_ADVERTISE is read only
     * alongside ANALYTICS_PORT.
     */
    private static ServerPreferences computeForcedPreferences() {
        String webReportPort = System.getProperty("WEB_REPORTS_PORT");
        String analyticsPort = System.getProperty("ANALYTICS_PORT");
        String analyticsAdvertise = System.getProperty("ANALYTICS_ADVERTISE");
        if (webReportPort != null) { // Web Reports property case
            return computeRemotePrefsFromWebReportsPort(webReportPort); // may be null
        } else if (analyticsPort != null) { // Analytics property case
            return computeRemotePrefsFromAnalyticsProperties(analyticsPort, analyticsAdvertise); // may be null
        } else { // no forced property
            return null;
        }
    }

    /**
     * Returns the value stored under the password key as it is, or an empty string when the key is
     * missing or secure storage throws.
     */
    public static String decodePassword(ISecurePreferences securePref) {
        String encryptedPW = "";
        try {
            encryptedPW = securePref.get(RPTServerBundlePlugin.RPT_SERVER_PASSWORD, "");
        } catch (StorageException e1) {
             e1.printStackTrace();
        }
        return encryptedPW;
    }

    /**
     * The local port is always the default constant, never read from the store, while the
     * load-generation secure flag and both of its ports come from prefStore.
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
     * All three parts start null; a remote part is made only when localhost-only is off, and
     * credentials only when both security and user authentication are required.
     */
    private static ServerPreferences computeRemotePrefsFromPreferenceStore(IPreferenceStore prefStore, ISecurePreferences securePref) {
        RemoteAccessPreferences remotePref;
        ObjectFactory factory = new ObjectFactory();
        ServerPreferences serverPrefs = factory.createServerPreferences();

        serverPrefs.setAllowRemoteAccess(!prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_LOCALHOST_ONLY));
        serverPrefs.setLocalAccess(null);
        serverPrefs.setRemoteAccess(null);
        serverPrefs.setLoadGeneration(null);

        if (serverPrefs.isAllowRemoteAccess()) {
            remotePref = factory.createRemoteAccessPreferences();
            serverPrefs.setRemoteAccess(remotePref);
            remotePref.setAllowScheduleExecutionControl(prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_ALLOW_EXTERNAL_CONTROL));
            remotePref.setSecurityRequired(prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_SECURE));
            remotePref.setUserAuthenticationRequired(prefStore.getBoolean(RPTServerBundlePlugin.RPT_SERVER_USERAUTH));
            remotePref.setNonSecurePort(prefStore.getInt(RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT));
            remotePref.setSecurePort(prefStore.getInt(RPTServerBundlePlugin.RPT_SERVER_SECURE_PORT));

            // An exception while reading credentials is printed and the preferences are still
            // returned with whatever was set before it.
            try {
                if (remotePref.isSecurityRequired() &&
                        remotePref.isUserAuthenticationRequired()){
                    UserAuthentication userAuth = factory.createUserAuthentication();
                    remotePref.setUserAuthentication(userAuth);
                    userAuth.setUserName(securePref.get(RPTServerBundlePlugin.RPT_SERVER_USERID, ""));
                    userAuth.setUserPassword(decodePassword(securePref));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return serverPrefs;
    }

    /**
     * For a bare "8080" the result allows remote access on non-secure port 8080, with no security
     * or authentication and with schedule control allowed; an unparsable value is logged and
     * yields null.
     */
    private static ServerPreferences computeRemotePrefsFromWebReportsPort(String property) {
        ObjectFactory factory = new ObjectFactory();
        ServerPreferences serverPrefs = factory.createServerPreferences();

        WebReportsPort parsed;
        try {
            parsed = new WebReportsPort(property);
        } catch (IllegalArgumentException e) {
            logError("Ignoring property RPT_SERVER_NONSECURE_PORT as it does not contain a valid value, either port or address:port");
            return null;
        }

        serverPrefs.setAllowRemoteAccess(true);

        RemoteAccessPreferences remotePref = factory.createRemoteAccessPreferences();
        serverPrefs.setRemoteAccess(remotePref);
        remotePref.setNonSecurePort(parsed.port);
        remotePref.setSecurityRequired(false);
        remotePref.setUserAuthenticationRequired(false);
        // The address, if given, is only the subnet hint; without one (a bare port) the advertised
        // host is the local host address.
        remotePref.setAdvertisedUrl(buildUrlOnSubNet(parsed.address, null, remotePref));
        remotePref.setAllowScheduleExecutionControl(true);

        return serverPrefs;
    }

    /**
     * The protocol picks the port slot: HTTPS fills the secure port and requires security, while
     * HTTP or no protocol fills the non-secure port.
     */
    private static ServerPreferences computeRemotePrefsFromAnalyticsProperties(String portProperty, String advertiseProperty) {
        ObjectFactory factory = new ObjectFactory();
        ServerPreferences serverPrefs = factory.createServerPreferences();

        AnalyticsPort parsedPort;
        try {
            parsedPort = new AnalyticsPort(portProperty);
        } catch (IllegalArgumentException e) {
            logError("Ignoring property RPT_SERVER_NONSECURE_PORT as it does not contain a valid value, either port or address:port");
            return null;
        }

        serverPrefs.setAllowRemoteAccess(true);

        RemoteAccessPreferences remotePref = factory.createRemoteAccessPreferences();
        serverPrefs.setRemoteAccess(remotePref);
        if (parsedPort.protocol == Protocol.HTTPS) {
            remotePref.setSecurePort(parsedPort.port);
            remotePref.setSecurityRequired(true);
        } else {
            remotePref.setNonSecurePort(parsedPort.port);
            remotePref.setSecurityRequired(false);
        }

        // user is set only by the four-segment form, for example "https:u::9443", which gives
        // secure port 9443, user "u" and a generated password.
        if (parsedPort.user != null) {
            remotePref.setUserAuthenticationRequired(true);
            UserAuthentication auth = new UserAuthentication();
            auth.setUserName(parsedPort.user);
            auth.setUserPassword(parsedPort.password);
            remotePref.setUserAuthentication(auth);
        } else {
            remotePref.setUserAuthenticationRequired(false);
        }

        // Called after ports and security are set, because buildUrlOnSubNet reads them from
        // remotePref; exceptions raised here are not caught in this class and reach the caller of
        // getPreferences, leaving forcedPreferencesComputed false.
        remotePref.setAdvertisedUrl(computeAdvertisedUrl(advertiseProperty, parsedPort, remotePref));
        remotePref.setAllowScheduleExecutionControl(true);
        return serverPrefs;
    }

    /**
     * "url:" uses the given URL, and "subnet:" uses the local address that matches the given
     * subnet.
     */
    private static String computeAdvertisedUrl(String advertiseProperty, AnalyticsPort port, RemoteAccessPreferences remotePref) {
        if (advertiseProperty == null) {
            // no advertise property: use the local host address
            return buildUrlOnSubNet(null, port, remotePref);
        }

        AnalyticsAdvertise parsedAdvertise = new AnalyticsAdvertise(advertiseProperty);
        switch(parsedAdvertise.method) {
        case URL:
            return buildUrl(parsedAdvertise.argument, port);
        case SUBNET:
            return buildUrlOnSubNet(parsedAdvertise.argument, port, remotePref);
        default:
            // only two values
            throw new IllegalStateException();
        }
    }

    private static String buildUrl(String url, AnalyticsPort port) {
        try {
            URI parsed = new URI(url);
            if (!port.userOrPasswordGenerated) { // user and password are present or absent together
                return url;
            }

            return new URI(
                    parsed.getScheme(),
                    port.user + ':' + port.password,
                    parsed.getHost(),
                    parsed.getPort(),
                    parsed.getPath(),
                    parsed.getQuery(),
                    parsed.getFragment()).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Invalid URL specified on property ANALYTICS_ADVERTISE");
        }
    }

    private static String buildUrlOnSubNet(String ip, AnalyticsPort port, RemoteAccessPreferences remote) {
        String hostName = "";
        try {
            hostName = computeHostName(ip);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        boolean isSecure = remote.isSecurityRequired();
        String protocol = isSecure ? "https:" : "http:";
        int portNumber = isSecure ? remote.getSecurePort() : remote.getNonSecurePort();
        String userInfo = "";
        // User info is embedded only when a credential was generated, so a user and password that
        // were both given stay out of the URL.
        if (port != null && port.userOrPasswordGenerated) {
            userInfo = port.user + ':' + port.password + '@';
        }

        return protocol + "//" + userInfo + hostName + ":" + portNumber;
    }

    /**
     * An unparsable hint is logged and ignored; the first interface address on the hint's subnet
     * is returned, otherwise the local host address, whose lookup may throw UnknownHostException.
     */
    private static String computeHostName(String ipSubnet) throws UnknownHostException {
        InetAddress preferredSubnet = null;
        if (ipSubnet != null) {
            try {
                preferredSubnet = InetAddress.getByName(ipSubnet);
            } catch (Exception e) {
                RPTServerBundlePlugin.getDefault().logError("Unable to parse preferred subnet \"" + ipSubnet + "\". Ignoring this preference.", e);
            }
        }

        if (preferredSubnet != null) {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface intf = interfaces.nextElement();
                    List<InterfaceAddress> interfaceAddresses = intf.getInterfaceAddresses();
                    for (InterfaceAddress intfAddr : interfaceAddresses) {
                        int prefixLength = intfAddr.getNetworkPrefixLength();
                        Enumeration<InetAddress> addresses = intf.getInetAddresses();
                        while (addresses.hasMoreElements()) {
                            InetAddress addr = addresses.nextElement();
                            if (isOnSameSubnet(addr, preferredSubnet, prefixLength)) {
                                return addr.getHostAddress();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                RPTServerBundlePlugin.getDefault().logError("Unable determine public host name based on preferred subnet. Will default to first network interface.", e);
            }
        }

        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * Addresses of different lengths, such as IPv4 against IPv6, never match. A prefix past the
     * address is refused: 33 on IPv4 gives (33 - 1) / 8 = 4, which is not below 4. Prefix 0 gives
     * -1 / 8 = 0 in Java, an all-zero mask, so any two same-length addresses match.
     */
    private static boolean isOnSameSubnet(InetAddress addr1, InetAddress addr2, int prefixLength) {
        byte[] a1 = addr1.getAddress();
        byte[] a2 = addr2.getAddress();
        if (a1.length != a2.length) {
            return false;
        }

        if ((prefixLength - 1) / 8 >= a1.length) {
            return false;
        }

        byte[] m = toMask(prefixLength, a1.length);
        // byte equality mask by mask
        for (int i = 0; i < a1.length; i++) {
            if ((a1[i] & m[i]) != (a2[i] & m[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bit i lands in byte i / 8, counted from the high bit; prefix 20 on four bytes gives FF FF F0
     * 00. The caller has already checked that the prefix fits.
     */
    private static byte[] toMask(int prefixLength, int addressLength) {
        byte[] ret = new byte[addressLength];
        for (int i = 0; i < prefixLength; i++) {
            ret[i / 8] |= (1 << (7 - i % 8));
        }
        return ret;
    }

    private static void logError(String error) {
        RPTServerBundlePlugin.getDefault().logError(error);
    }

    private RPTServerPrefsLoader() { }

    private static enum Protocol { HTTP, HTTPS }

    private static enum AdvertiseMethod { URL, SUBNET }

    /**
     * Accepts either a bare port, leaving address null, or "address:port"; anything else throws
     * IllegalArgumentException.
     */
    private static class WebReportsPort {
        public final String address;
        public final int port;

        public WebReportsPort(String property) {
            if (!property.contains(":")) {
                try {
                    port = Integer.parseInt(property);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException();
                }
                address = null;
            } else {
                try {
                    URI uri = new URI("my://" + property);
                    address = uri.getHost();
                    port = uri.getPort();
                    if (port == -1) {
                        throw new IllegalArgumentException();
                    }
                } catch (URISyntaxException e) {
                    throw new IllegalArgumentException();
                }
            }
        }
    }

    /**
     * Accepts "port", "protocol:port" or "protocol:user:password:port". With three segments the
     * first is the protocol and the middle one is ignored, so "http:x:9000" gives HTTP, port 9000
     * and no user. A single segment leaves protocol null; an unknown protocol or non-numeric port
     * throws IllegalArgumentException.
     */
    private static class AnalyticsPort {
        public Protocol protocol;
        public String user;
        public String password;
        public int port;
        /**
         * True only when a given user or password was empty and was replaced by random text.
         */
        public boolean userOrPasswordGenerated;

        private static Protocol parseProtocol(String p) {
            if ("http".equals(p)) {
                return Protocol.HTTP;
            } else if ("https".equals(p)) {
                return Protocol.HTTPS;
            } else {
                throw new IllegalArgumentException("Unknown protocol " + p);
            }
        }

        public AnalyticsPort(String property) {
            String[] segments = property.split(":");
            if (segments.length == 4) {
                user = segments[1];
                password = segments[2];
                generateUserPassword();
            }
            if (segments.length > 1) {
                protocol = parseProtocol(segments[0]);
            }

            String portSegment = segments[segments.length - 1];
            try {
                port = Integer.parseInt(portSegment);
            } catch(NumberFormatException e) {
                throw new IllegalArgumentException("Invalid port - " + portSegment);
            }
        }

        /**
         * Only the empty one is replaced; a non-empty value is kept.
         */
        private void generateUserPassword() {
            if (user.isEmpty() || password.isEmpty()) {
                SecureRandom random = new SecureRandom();

                if (user.isEmpty()) {
                    user = generateRandomString(random);
                }
                if (password.isEmpty()) {
                    password = generateRandomString(random);
                }

                userOrPasswordGenerated = true;
            }
        }

        /**
         * Joins eight base-36 renderings of random longs, so the length varies from one call to
         * the next.
         */
        private static String generateRandomString(SecureRandom random) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; ++i) {
                sb.append(Long.toString(Math.abs(random.nextLong()), 36));
            }
            return sb.toString();
        }
    }

    private static class AnalyticsAdvertise {
        public AdvertiseMethod method;
        public String argument;

        public AnalyticsAdvertise(String property) {
            if (property.startsWith("url:")) {
                method = AdvertiseMethod.URL;
                argument = property.substring("url:".length());
            } else if (property.startsWith("subnet:")) {
                method = AdvertiseMethod.SUBNET;
                argument = property.substring("subnet:".length());
            } else {
                throw new IllegalArgumentException("Unknown advertise method " + property);
            }
        }
    }
}

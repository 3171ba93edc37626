package com.zaldarex.jdbc.config.rest;

import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.zaldarex.jdbc.config.SettingsAgent;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.HostConditionBuilder;
import com.zaldarex.vie.comms.proxy.util.ProxyConfigurationChangeHandler;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationException;
import com.zaldarex.vie.comms.proxy.util.ProxyRegistrationFactory;
import com.zaldarex.vie.comms.proxy.util.ServerPoller;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A driver configuration agent that the virtualisation server's rules drive. On bootstrap it registers with the
 * server its registration file names ({@value #REGISTRATION_PROPERTY}, a URI, else a registration.xml beside the
 * driver's classes) and then follows each configuration the server sends (changed): the JDBC activity of a stub rule
 * gives the mode and simulation database of the databases whose URLs the rule's condition names; every recording
 * activity of a recorder rule gives a recorder, sent the statement events of those databases, or of every database (a
 * global recorder) when the condition names none. A database is named by its URL with its host under any name the
 * host goes by (HostConditionBuilder). Databases no stub rule names take their configuration from the system
 * properties, as with SettingsAgent. Reports go to the server's log too. An agent that is not the JDBC driver's
 * (agent4JDBC false) tells listeners nothing: its owner configures the connections, and registers
 * (preventRegistration).
 */
public class Agent extends SettingsAgent implements ProxyConfigurationChangeHandler {

    public static final String REGISTRATION_PROPERTY = PREFIX + "registration";

    private static final Logger log = LoggerFactory.getLogger(Agent.class.getName());

    private static final Pattern HOST = Pattern.compile("//([^:/;?]+)");

    /**
     * A subclass sets this false when its owner configures connections itself; addListener then
     * neither records nor tells anything.
     */
    protected boolean agent4JDBC = true;

    private volatile boolean registrationPrevented;
    private volatile ServerPoller serverPoller;
    private volatile ServerLogger serverLogger;
    /**
     * These three are replaced whole in changed and never mutated. A reader that copies the
     * reference once sees the maps of one configuration throughout.
     */
    private volatile List<Recorder> globalRecorders = Collections.emptyList();
    private volatile Map<String, List<Recorder>> databaseURIRecorders = Collections.emptyMap();
    private volatile Map<String, Proxy.JDBCActivity> databaseURIStubs = Collections.emptyMap();
    private final Map<String, Set<DriverConfigurationListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Names per canonical URL, filled on first use and never cleared.
     */
    private final Map<String, List<String>> databaseNames = new ConcurrentHashMap<>();

    /** Says that the owner registers with the server, so bootstrap does not. */
    public void preventRegistration() {
        registrationPrevented = true;
    }

    /** Registers with the server once, when there is a registration file; with none the agent keeps to the system properties. */
    @Override
    public synchronized void bootstrap() {
        super.bootstrap();
        String location = System.getProperty(REGISTRATION_PROPERTY);
        URI beside = ProxyRegistrationFactory.getDefaultConfigLocation();
        // The file beside the classes is used only when it is a local file that exists. When the
        // property is set, it wins even if it names nothing readable.
        if (location == null && beside != null && "file".equals(beside.getScheme()) && new File(beside).isFile()) {
            location = beside.toString();
        }
        // Checked after super.bootstrap, so the property configuration is logged even when no
        // registration follows. Once registered, serverPoller makes further calls do nothing. A
        // failed registration leaves it null, so a later call tries again.
        if (registrationPrevented || serverPoller != null || location == null) {
            return;
        }
        try {
            ProxyRegistrationFactory factory = new RegistrationFactory(location);
            factory.init();
            serverLogger = factory.getServerLogger();
            serverPoller = new ServerPoller(factory, this, factory.getSecurityToken());
            serverPoller.start();
        } catch (ProxyRegistrationException e) {
            // A failed registration is only logged; the agent goes on with the system properties.
            log.log(Level.ERROR, e, "Failed to register with the virtualisation server (%s)", location);
        }
    }

    @Override
    public void addListener(String key, DriverConfigurationListener listener) {
        if (agent4JDBC) {
            // The listener is added before it is told, so a change arriving in between still
            // reaches it; it may then hear the configuration twice.
            listeners.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(listener);
            listener.configurationUpdated(configurationFor(key));
        }
    }

    @Override
    public void removeListener(String key, DriverConfigurationListener listener) {
        Set<DriverConfigurationListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            keyListeners.remove(listener);
        }
    }

    @Override
    public void changed(Proxy.Configuration configuration) {
        List<Recorder> global = new ArrayList<>();
        Map<String, List<Recorder>> byURI = new HashMap<>();
        // One Recorder per recording activity is shared by every URL of its rule, so the set in
        // sendNotification reaches it once.
        for (Proxy.Rule rule : configuration.getRecordersList()) {
            List<String> urls = new ArrayList<>();
            collectURLs(rule.getCondition(), urls);
            for (Proxy.Activity activity : rule.getActivitiesList()) {
                if (activity.getType() != Proxy.Activity.Type.RECORDING) {
                    continue;
                }
                Recorder recorder = new Recorder(activity.getRecording().getUrl());
                // A rule whose condition names no URL records every database.
                if (urls.isEmpty()) {
                    global.add(recorder);
                }
                for (String url : urls) {
                    byURI.computeIfAbsent(VendorSupport.getCanonicalConnectionURL(url), u -> new ArrayList<>()).add(recorder);
                }
            }
        }
        Map<String, Proxy.JDBCActivity> stubs = new HashMap<>();
        for (Proxy.Rule rule : configuration.getStubsList()) {
            List<String> urls = new ArrayList<>();
            collectURLs(rule.getCondition(), urls);
            for (Proxy.Activity activity : rule.getActivitiesList()) {
                if (activity.getType() == Proxy.Activity.Type.JDBC) {
                    for (String url : urls) {
                        // A later rule or activity naming the same canonical URL replaces an
                        // earlier one here.
                        stubs.put(VendorSupport.getCanonicalConnectionURL(url), activity.getJdbcActivity());
                    }
                }
            }
        }
        // Recorders are replaced on every update. Listeners are told only when the stubs differ by
        // value, so a poll that repeats the same configuration changes no connection.
        globalRecorders = global;
        databaseURIRecorders = byURI;
        if (!stubs.equals(databaseURIStubs)) {
            databaseURIStubs = stubs;
            listeners.forEach((key, keyListeners) -> keyListeners.forEach(listener -> listener.configurationUpdated(configurationFor(key))));
        }
    }

    /** Sends the events to the recorders of the database and the global ones. */
    @Override
    public void sendNotification(String url, List<Proxy.JDBCRecordedEvent.Builder> builders) {
        super.sendNotification(url, builders);
        // A set, so a recorder reached under several host names gets the events only once.
        // Insertion order puts the global recorders first.
        Set<Recorder> recorders = new LinkedHashSet<>(globalRecorders);
        // Read once, so every name is looked up in the same map even if changed runs meanwhile.
        Map<String, List<Recorder>> byURI = databaseURIRecorders;
        for (String name : databaseNames(url)) {
            recorders.addAll(byURI.getOrDefault(name, Collections.emptyList()));
        }
        if (!recorders.isEmpty()) {
            List<Proxy.JDBCRecordedEvent> events = new ArrayList<>();
            // The events are built once and shared by every recorder.
            builders.forEach(builder -> events.add(builder.build()));
            recorders.forEach(recorder -> recorder.fireNotification(events));
        }
    }

    /** Logs the report and, once registered, sends it to the server's log with the URL, SQL and failure as its context. */
    @Override
    public void log(String url, LogEvent.Level level, String message, Throwable thrown, String sql, JDBCReport report) {
        super.log(url, level, message, thrown, sql, report);
        // Null until bootstrap registers. Reports sent before that, or with no registration at
        // all, go to the local log only.
        ServerLogger remote = serverLogger;
        if (remote != null) {
            Map<String, String> context = new HashMap<>();
            if (url != null) {
                context.put("url", url);
            }
            if (sql != null) {
                context.put("sql", sql);
            }
            if (thrown != null) {
                context.put("exception", thrown.toString());
            }
            remote.log(level, message, context);
        }
    }

    /** The recorders of every database. */
    protected List<Recorder> getGlobalRecorders() {
        return globalRecorders;
    }

    /** The recorders by the canonical URL of their database. */
    protected Map<String, List<Recorder>> getDatabaseURIRecorders() {
        return databaseURIRecorders;
    }

    /** The configuration of the first stub rule naming the database, else the system properties'. */
    private DriverConfiguration configurationFor(String url) {
        Map<String, Proxy.JDBCActivity> stubs = databaseURIStubs;
        for (String name : databaseNames(url)) {
            Proxy.JDBCActivity activity = stubs.get(name);
            if (activity != null) {
                return configuration(activity);
            }
        }
        return readConfiguration();
    }

    /** LIVE is INACTIVE; what the activity doesn't say (restricted, simulateProcedures) comes from the system properties. */
    private DriverConfiguration configuration(Proxy.JDBCActivity activity) {
        DriverConfiguration settings = readConfiguration();
        // Any other mode must share the name of a Mode constant, else valueOf throws
        // IllegalArgumentException.
        Mode mode = activity.getMode() == Proxy.JDBCActivity.Mode.LIVE ? Mode.INACTIVE : Mode.valueOf(activity.getMode().name());
        return new DriverConfiguration(mode, activity.getPassthruAutoLearn(), orNull(activity.getSimulationURL()),
                orNull(activity.getSimulationUsername()), orNull(activity.getSimulationPassword()), orNull(activity.getSimulationSchema()),
                activity.getMaxRowCount(), settings.isRestricted(), settings.isSimulateProcedures(), activity.getPassthruEnabled(),
                activity.getPassthruTables(), activity.getPassthruDML(), activity.getPassthruProcedures(),
                activity.hasEmptyResultTables() ? Arrays.asList(activity.getEmptyResultTables().split("\\s*,\\s*")) : null);
    }

    /** The canonical URL of the database under each name of its host, the URL as given first. */
    private List<String> databaseNames(String url) {
        // Keyed by canonical URL, so URLs that differ only in what canonicalisation removes share
        // one entry.
        return databaseNames.computeIfAbsent(VendorSupport.getCanonicalConnectionURL(url), canonical -> {
            Matcher host = HOST.matcher(canonical);
            List<String> urls = new ArrayList<>();
            collectURLs(new HostConditionBuilder().excludeSourceMatching(true)
                    .buildURLConditionForConnection(canonical, host.find() ? host.group(1) : null), urls);
            List<String> names = new ArrayList<>();
            urls.forEach(name -> names.add(VendorSupport.getCanonicalConnectionURL(name)));
            return names;
        });
    }

    private static String orNull(String value) {
        // The activity gives an empty string for a field it leaves unset; that becomes null, like
        // an unset property.
        return value.isEmpty() ? null : value;
    }

    private static void collectURLs(Proxy.Condition condition, List<String> urls) {
        // Walks the condition tree depth-first, the first branch before the second, so URLs keep
        // the order in which they appear. Only URL conditions that carry a string count.
        if (condition.getType() == Proxy.Condition.Type.URL && condition.hasStringCondition()) {
            urls.add(condition.getStringCondition());
        }
        if (condition.hasFirstCondition()) {
            collectURLs(condition.getFirstCondition(), urls);
        }
        if (condition.hasSecondCondition()) {
            collectURLs(condition.getSecondCondition(), urls);
        }
    }

    /** The driver's registration: a JDBC proxy, logging as the JDBC source. */
    private static final class RegistrationFactory extends ProxyRegistrationFactory {

        RegistrationFactory(String configLocation) {
            super(configLocation);
        }

        @Override
        protected LogEvent.SourceType getSourceType() {
            return LogEvent.SourceType.JDBC;
        }

        @Override
        protected Proxy.Registration.Builder createSpecificRegistration() {
            return Proxy.Registration.newBuilder().setType(Proxy.ProxyType.JDBC);
        }
    }
}

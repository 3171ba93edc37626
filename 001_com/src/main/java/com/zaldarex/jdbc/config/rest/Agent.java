package com.zaldarex.jdbc.config.rest;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.zaldarex.jdbc.config.SettingsAgent;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.util.ProxyConfigurationChangeHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A driver configuration agent that the virtualisation server's rules drive. Its owner registers
 * with the server and hands it each configuration (changed): every recording activity of a
 * recorder rule gives a recorder, for the databases whose URLs the rule's condition names, or
 * for every database (a global recorder) when it names none. JDBC connections take their
 * configuration from the system properties, as with SettingsAgent, unless the agent is not the
 * JDBC driver's (agent4JDBC false), when its owner configures them and listeners are told
 * nothing.
 */
public class Agent extends SettingsAgent implements ProxyConfigurationChangeHandler {

    protected boolean agent4JDBC = true;

    private volatile List<Recorder> globalRecorders = Collections.emptyList();
    private volatile Map<String, List<Recorder>> databaseURIRecorders = Collections.emptyMap();

    /**
     * Says that the owner registers with the server. This agent never registers itself, so it
     * needs nothing more.
     */
    public void preventRegistration() {
    }

    @Override
    public void addListener(String key, DriverConfigurationListener listener) {
        if (agent4JDBC) {
            super.addListener(key, listener);
        }
    }

    @Override
    public void changed(Proxy.Configuration configuration) {
        List<Recorder> global = new ArrayList<>();
        Map<String, List<Recorder>> byURI = new HashMap<>();
        for (Proxy.Rule rule : configuration.getRecordersList()) {
            List<String> urls = new ArrayList<>();
            collectURLs(rule.getCondition(), urls);
            for (Proxy.Activity activity : rule.getActivitiesList()) {
                if (activity.getType() != Proxy.Activity.Type.RECORDING) {
                    continue;
                }
                Recorder recorder = new Recorder(activity.getRecording().getUrl());
                if (urls.isEmpty()) {
                    global.add(recorder);
                }
                for (String url : urls) {
                    byURI.computeIfAbsent(VendorSupport.getCanonicalConnectionURL(url), u -> new ArrayList<>()).add(recorder);
                }
            }
        }
        globalRecorders = global;
        databaseURIRecorders = byURI;
    }

    /** The recorders of every database. */
    protected List<Recorder> getGlobalRecorders() {
        return globalRecorders;
    }

    /** The recorders by the canonical URL of their database. */
    protected Map<String, List<Recorder>> getDatabaseURIRecorders() {
        return databaseURIRecorders;
    }

    private static void collectURLs(Proxy.Condition condition, List<String> urls) {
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
}

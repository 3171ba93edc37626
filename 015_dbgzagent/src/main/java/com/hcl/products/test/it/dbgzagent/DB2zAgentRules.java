/*
 * Receives each new proxy configuration and rebuilds two lookup maps: recorders and controllers
 * (stubs), grouped by database key and then by an upper-cased filter id. Keys come from walking
 * each rule's condition tree, and a rule is kept only if at least one key is a host alias. Filter
 * ids come from AgentFilter.fromMessage using the agent's port, address and trace settings. The
 * new maps are compared with snapshots of the old ones to create or delete debugger profiles, and
 * then replace the fields. getRecorders and getControllers read these maps, and notifications go
 * to specific activity ids or to every activity the maps currently hold.
 */
package com.hcl.products.test.it.dbgzagent;

import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.proxy.Proxy.Activity;
import com.zaldarex.vie.comms.proxy.Proxy.Condition;
import com.zaldarex.vie.comms.proxy.Proxy.Configuration;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCActivity;
import com.zaldarex.vie.comms.proxy.Proxy.RecordingActivity;
import com.zaldarex.vie.comms.proxy.Proxy.Rule;
import com.zaldarex.vie.comms.proxy.util.ProxyConfigurationChangeHandler;
import com.hcl.products.test.it.dbgzagent.dtcn.DTCNProfileManager;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the rules (recorders and controllers) sent to the agent.
 *
 */
public class DB2zAgentRules implements ProxyConfigurationChangeHandler {

    /** Our logger. */
    private static final Logger    log = LoggerFactory.getLogger(DB2zAgentImpl.class.getName());

    /** The next handler to notify on rule change. */
    private ProxyConfigurationChangeHandler handler;
    /**
     * Supplies the port, address and trace flag passed to AgentFilter.fromMessage, and the parked
     * session handlers that are marked when a stub switches to LIVE.
     */
    private DB2zAgent              agent;
    /**
     * Maps database key to upper-cased filter id to recorders; several recorders may share one id.
     * changed() replaces the whole map at the end of each call.
     */
    private Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> recorderMap = new ConcurrentHashMap<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>>();
    /**
     * Maps database key to upper-cased filter id to a single controller; a later stub with the
     * same key and id overwrites an earlier one.
     */
    private Map<DatabaseKeyImpl, Map<String, DatabaseController>>     controllerMap = new ConcurrentHashMap<DatabaseKeyImpl, Map<String, DatabaseController>>();
    /**
     * Profiles are created and deleted by resolveMappings, and all are deleted once both maps end
     * up empty.
     */
    private DTCNProfileManager debuggerProfiles = new DTCNProfileManager();

    /**
     * Constructor
     *
     * @param handler
     *            configuration change handler.
     * @param agent
     *            the owning agent.
     */
    DB2zAgentRules(ProxyConfigurationChangeHandler handler, DB2zAgent agent) {
        // A null handler is allowed; changed() then skips forwarding and sets each new controller
        // to junit mode.
        this.handler = handler;
        this.agent = agent;
    }


    @Override
	public void changed(Configuration config) {
        Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> oldRecorderMap = null;
        Map<DatabaseKeyImpl, Map<String, DatabaseController>> oldControllerMap = null;
        // Snapshots are taken before rebuilding so that resolveMappings can diff old against new,
        // and so a SIMULATE-to-LIVE switch can be detected below.
        oldRecorderMap = DB2zAgentUtils.cloneRecorderMap(recorderMap);
        oldControllerMap = DB2zAgentUtils.cloneControllerMap(controllerMap);
        Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> newRecorderMap = new ConcurrentHashMap<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>>();
        Map<DatabaseKeyImpl, Map<String, DatabaseController>> newControllerMap = new ConcurrentHashMap<DatabaseKeyImpl, Map<String, DatabaseController>>();

        log.log(Level.INFO, GHMessages.DB2zAgentRules_0);

        // Update any handlers waiting on rule changes.
        if (handler != null) {
            // The configuration is forwarded before this handler builds its own maps.
            handler.changed(config);
        }
        List<Proxy.Rule> recorders = config.getRecordersList();
        List<Proxy.Rule> controllers = config.getStubsList();

        for (Rule recorder : recorders) {
            Set<DatabaseKeyImpl> keys = new HashSet<DatabaseKeyImpl>();

            // A recorder rule without activities yields no recorders, so it is skipped with only a
            // log warning.
            if (recorder.getActivitiesCount() == 0) {
                log.log(Level.WARNING, GHMessages.DB2zAgentRules_1);
                continue;
            }
            // The walk starts at depth 0; populateKeysFromRuleConfig reads URL keys only from OR
            // nodes at depth 1.
            populateKeysFromRuleConfig(recorder.getCondition(), keys, 0);
            // Fails when no keys were found or none is a host alias. If the rule has no recording
            // activities, the id array is null and the warning goes to every current recorder and
            // controller.
            if (!isRuleForDB2zUsage(keys)) {
                String[] activityId = getRecordingActivityIds(recorder.getActivitiesList());
                // Send a notification when criteria are not for the Z use case.
                emitNotification(activityId, LogEvent.Level.WARN, GHMessages.DB2zAgentRules_6);
                continue;
            }

            String user = null;
            String password = null;
            // The set is a HashSet, so when several keys carry credentials, which one wins is
            // unspecified; the chosen pair is shared by every recorder built from this rule.
            for (DatabaseKeyImpl key : keys) {
                if ((key.getUser() != null) && (key.getPassword() != null)) {
                    user = key.getUser();
                    password = key.getPassword();
                    break;
                }
            }

            for (DatabaseKeyImpl key : keys) {
                // Inner maps are created lazily, so a qualifying key gets an entry even if none of
                // its activities yields a recorder.
                Map<String, List<DatabaseRecorder>> recorderList = newRecorderMap.get(key);
                if (recorderList == null) {
                    recorderList = new HashMap<String, List<DatabaseRecorder>>();
                    newRecorderMap.put(key, recorderList);
                }

                for (Activity activity : recorder.getActivitiesList()) {
                    // Only RECORDING activities produce recorders; other activity types are
                    // ignored here.
                    if (Activity.Type.RECORDING == activity.getType()) {
                        RecordingActivity ra = activity.getRecording();

                        log.log(Level.TRACE, MessageFormat.format(GHMessages.DB2zAgentRules_2, activity));

                        String ritID = null;
                        AgentFilter agentFilter = null;

                        String originalJdbcURL = key.getOriginalJdbcURL();
                        int beginningOfHostname = originalJdbcURL.indexOf("//") + 2;
                        int beginningOfDatabaseLocation = ((beginningOfHostname != 1) && (originalJdbcURL.length() > beginningOfHostname)) ?
                                                          originalJdbcURL.indexOf("/", beginningOfHostname) + 1 :
                                                          1;
                        String databaseLocation = originalJdbcURL.substring(beginningOfDatabaseLocation);
                        // A recorder is built only when the location does not start with the key's
                        // database name, compared case-insensitively. For "LOC" and database name
                        // "loc", this activity is skipped.
                        if ( !databaseLocation.toUpperCase().startsWith(key.getDatabaseName().toUpperCase()) ) {
                            try {
                                // get the RITId from DB2Filter
                                agentFilter = AgentFilter.fromMessage(agent.getPdtdaasPort(),
                                        agent.getPdtdaasAddress(), ra.getDb2ZFilter(), key.getDatabaseName(), agent.getIsPdtdaasTrace());
                            } catch (UnknownHostException e) {
                                // Report the unknown host
                                String[] activityId = getRecordingActivityIds(recorder.getActivitiesList());
                                // After an unknown host, agentFilter stays null, so the check
                                // below also logs a missing filter id for this activity.
                                emitNotification(activityId, LogEvent.Level.WARN, GHMessages.DB2zAgentRules_7);
                                log.log(Level.ERROR, GHMessages.DB2zAgentRules_7);
                            }
                            // A null or empty filter id means no recorder is built for this
                            // activity; it is only logged.
                            if ((agentFilter == null) || (agentFilter.getFilterId() == null) || (agentFilter.getFilterId().isEmpty())) {
                                log.log(Level.ERROR, MessageFormat.format(GHMessages.DB2zAgentRules_3, ra.getId()));
                            } else {
                                // Upper-cased because getRecorders and getControllers match ritID
                                // exactly, so callers must pass the upper-case form.
                                ritID = agentFilter.getFilterId().toUpperCase();
                                DatabaseRecorder rec = new DatabaseRecorder(key.getOriginalJdbcURL(), user, password, ra.getId(), ra.getUrl(), agentFilter, ritID);

                                // Recorders sharing a filter id under one key are collected in a
                                // list, unlike controllers.
                                List<DatabaseRecorder> filteredRecorders = recorderList.get(ritID);
                                if (filteredRecorders == null) {
                                    filteredRecorders = new ArrayList<DatabaseRecorder>();
                                    recorderList.put(ritID, filteredRecorders);
                                }

                                filteredRecorders.add(rec);
                            }
                        }
                    }
                }
            }
        }

        // For each stub rule only the first activity's JDBC activity is read.
        for (Rule rule : controllers) {
            Set<DatabaseKeyImpl> keys = new HashSet<DatabaseKeyImpl>();
            AgentFilter agentFilter = null;
            populateKeysFromRuleConfig(rule.getCondition(), keys, 0);
            if (!isRuleForDB2zUsage(keys)) {
                // Send a notification when criteria are not for the Z use case
                DB2ConnectionHandler.emitNotification(rule.getActivities(0).getJdbcActivity().getId(), LogEvent.Level.WARN, GHMessages.DB2zAgentRules_8, null);
                continue;
            }
            JDBCActivity activity = rule.getActivities(0).getJdbcActivity();

            // The activity text is passed through stripPasswordsFromActivity so password values do
            // not appear in the trace log.
            log.log(Level.TRACE, MessageFormat.format(GHMessages.DB2zAgentRules_4, stripPasswordsFromActivity(activity)));

            try {
                // Each pass overwrites agentFilter, so the filter from the last key in HashSet
                // order is used for every key below. An UnknownHostException ends the loop and
                // leaves whatever an earlier key produced, or null.
                for (DatabaseKeyImpl key : keys) {
                    // get the RITId from DB2Filter
                    agentFilter = AgentFilter.fromMessage(agent.getPdtdaasPort(),
                            agent.getPdtdaasAddress(), activity.getDb2ZFilter(), key.getDatabaseName(), agent.getIsPdtdaasTrace());
                }
            } catch (UnknownHostException e) {
                // Report the unknown host
                DB2ConnectionHandler.emitNotification(activity.getId(), LogEvent.Level.WARN, GHMessages.DB2zAgentRules_7, null);
                log.log(Level.ERROR, GHMessages.DB2zAgentRules_7);
            }
            // DB2 Filter not require in Live mode
            if ( ((JDBCActivity.Mode.LIVE != activity.getMode()) &&
                  ((agentFilter == null) ||
                   (agentFilter.getFilterId() == null) ||
                   (agentFilter.getFilterId().isEmpty()))) ) {
                // Reached when the mode is not LIVE and no filter id exists. In LIVE mode without
                // a filter id, neither branch runs and no controller is registered for the rule.
                String msg = MessageFormat.format(GHMessages.DB2zAgentRules_5, activity.getId());
                DB2ConnectionHandler.emitNotification(activity.getId(), LogEvent.Level.ERROR, msg, null);
                log.log(Level.ERROR, msg);
            } else if ((agentFilter != null) && (agentFilter.getFilterId() != null) && !agentFilter.getFilterId().isEmpty()) {
                // Every key of this rule gets its own controller instance, but all share one
                // filter and id.
                String ritID = agentFilter.getFilterId().toUpperCase();
                for (DatabaseKeyImpl key : keys) {
                    DatabaseController controller = new DatabaseController(activity, key.getOriginalJdbcURL(), agentFilter, ritID);
                    if (handler == null) {
                        // No next handler means we are running under junit.
                        controller.setJunitMode(true);
                    }
                    Map<String, DatabaseController> controllerList = newControllerMap.get(key);
                    if (controllerList == null) {
                        controllerList = new HashMap<String, DatabaseController>();
                        newControllerMap.put(key, controllerList);
                    }
                    // put replaces any controller already stored for this key and id by an earlier
                    // rule in the same configuration.
                    controllerList.put(ritID, controller);
                    // Stub switched from SIMULATE to LIVE: mark parked sessions for this RIT id as stopped
                    if ((JDBCActivity.Mode.LIVE == activity.getMode() &&
                            oldControllerMap.get(key) != null && oldControllerMap.get(key).get(ritID) != null &&
                            JDBCActivity.Mode.SIMULATE == oldControllerMap.get(key).get(ritID).getActivity().getMode())) {
                        // Only the snapshot taken at the start of changed() is consulted, so the
                        // switch is detected once, on the change that first makes the stub LIVE.
                        for (PdtdaasParkedSessionHandler sessionHandler : this.agent.getParkedSessionHandlers()) {
                            if (ritID.equals(sessionHandler.getRitId())) {
                                sessionHandler.setStubStopped(true);
                            }
                        }
                    }
                }
            }
        }
        // Runs before the fields are replaced, so the old snapshots still describe the previous
        // rules when profiles are added or removed.
        resolveMappings(newRecorderMap, oldRecorderMap, newControllerMap, oldControllerMap);
        // The fields are reassigned rather than mutated, so a reader sees either the complete old
        // map or the complete new one.
        recorderMap = newRecorderMap;
        controllerMap = newControllerMap;
        // If all recorders and controllers have been removed we should also
        // cleanup all debugger profiles
        if ((recorderMap.size() == 0) && (controllerMap.size() == 0)) {
            debuggerProfiles.deleteAllProfiles();
        }
    }

	/**
	 * @param activites the activities of a rule
	 * @return an array of recording activity ids as Strings, or null if there are none
	 */
	private String[] getRecordingActivityIds( List<Activity> activites) {
		// Returning null when there are no recording activities makes emitNotification fall back
		// to notifying all current recorders and controllers.
		List<String> ids = new ArrayList<>();
		for (Activity activity : activites) {
			if ( Activity.Type.RECORDING == activity.getType()) {
				ids.add(activity.getRecording().getId());
			}
		}
		return ids.isEmpty() ? null : ids.toArray(new String[ids.size()]);
	}

	private void resolveMappings(Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> newRec, Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> oldRec, Map<DatabaseKeyImpl, Map<String, DatabaseController>> newCon, Map<DatabaseKeyImpl, Map<String, DatabaseController>> oldCon) {
        // needed holds requests present in the new maps but absent from the old; unneeded holds
        // the reverse. A request whose entry is unchanged appears in neither list and leaves its
        // profile alone.
        List<ProfileReq> neededProfiles = new ArrayList<ProfileReq>();
        List<ProfileReq> unneededProfiles = new ArrayList<ProfileReq>();
        DB2zAgentUtils.getRecorderReqsFromANotInB(neededProfiles, newRec, oldRec);
        DB2zAgentUtils.getControllerReqsFromANotInB(neededProfiles, newCon, oldCon);
        DB2zAgentUtils.getRecorderReqsFromANotInB(unneededProfiles, oldRec, newRec);
        DB2zAgentUtils.getControllerReqsFromANotInB(unneededProfiles, oldCon, newCon);

        // Deletions run before creations, and only requests whose filter carries a non-empty DPS
        // URL affect debugger profiles.
        for (ProfileReq req : unneededProfiles) {
            // Check to see if DPS URL was part of the DB2 filter
            String dpsURL = req.getFilter().getProfileGenerator().getDpsURL();
            if ((dpsURL != null) && (!dpsURL.equals(""))) {
                debuggerProfiles.deleteProfile(req);
            }
        }
        for (ProfileReq req : neededProfiles) {
            // Check to see if DPS URL was part of the DB2 filter
            String dpsURL = req.getFilter().getProfileGenerator().getDpsURL();
            if ((dpsURL != null) && (!dpsURL.equals(""))) {
                debuggerProfiles.createProfile(req);
            }
        }

    }

    public Map<DatabaseKeyImpl, Map<String, List<DatabaseRecorder>>> getRecorderMap() {
        // Only the top level is copied; the inner maps and lists are the same objects held by this
        // class.
        return new HashMap<>(recorderMap);
    }

    public Map<DatabaseKeyImpl, Map<String, DatabaseController>> getControllerMap() {
        return new HashMap<>(controllerMap);
    }

    private boolean isRuleForDB2zUsage(Set<DatabaseKeyImpl> keys) {
        // An empty key set is rejected outright, so a rule whose conditions yield no keys is never
        // treated as a DB2 z rule.
        if (keys.size() == 0) {
            return false;
        }
        boolean hasMapping = false;
        for (DatabaseKeyImpl key : keys) {
            if (key.isHostAlias()) {
                hasMapping = true;
                break;
            }
        }

        return hasMapping;
    }


    /**
     * Walks the condition tree recursively, adding one key per matching URL or HOST/SYSID pattern;
     * other condition types add nothing. For example, an OR at depth 1 whose children are URL u
     * and then AND(HOST, SYSID) first adds u's key, and the HOST/SYSID key then copies u's
     * original JDBC URL.
     */
    private void populateKeysFromRuleConfig(Condition c, Set<DatabaseKeyImpl> keys, int level) {
        if (Condition.Type.OR == c.getType()) {
            // A URL key is read only from the first child of an OR at depth 1. An invalid URL key
            // returns immediately, so neither child of this OR is explored.
            if (level == 1 && Condition.Type.URL == c.getFirstCondition().getType()) {
                DatabaseKeyImpl key = new DatabaseKeyImpl(c.getFirstCondition().getStringCondition());
                if (!key.isValid()) {
                    return;
                }

                keys.add(key);
            }

            // The first child is visited before the second, which lets a URL key exist before a
            // later HOST/SYSID key looks for a JDBC URL to copy.
            populateKeysFromRuleConfig(c.getFirstCondition(), keys, level + 1);
            populateKeysFromRuleConfig(c.getSecondCondition(), keys, level + 1);
        } else if (Condition.Type.AND == c.getType()) {
            // Only HOST as the first operand and SYSID as the second forms a key; the reverse
            // order is recursed into like any other AND.
            if ( (Condition.Type.HOST == c.getFirstCondition().getType()) &&
                 (Condition.Type.SYSID == c.getSecondCondition().getType())) {

                DatabaseKeyImpl key = new DatabaseKeyImpl(c.getFirstCondition().getStringCondition(), c.getSecondCondition().getStringCondition());
                if (key.isValid()) {
                    // Copies the JDBC URL from the first existing key that has one. Keys added
                    // later are not back-filled.
                    for (DatabaseKeyImpl curKey : keys) {
                        String jdbcURL = curKey.getOriginalJdbcURL();
                        if (jdbcURL != null) {
                            key.setOriginalJdbcURL(jdbcURL);
                            break;
                        }
                    }
                    keys.add(key);
                    // A valid HOST/SYSID pair ends the walk of this branch. An invalid pair also
                    // adds nothing and does not recurse.
                    return;
                }
            } else {
                populateKeysFromRuleConfig(c.getFirstCondition(), keys, level + 1);
                populateKeysFromRuleConfig(c.getSecondCondition(), keys, level + 1);
            }
        }

    }

    /**
     * Returns a list with at most one controller: the one stored for the key and exact filter id.
     * A null or unknown key gives a new empty list.
     */
    public synchronized List<DatabaseController> getControllers(DatabaseKey key, String ritID, String programName, String userId) {
        if ((key == null) || (controllerMap.get(key) == null)) {
            return new ArrayList<>();
        }
        List<DatabaseController> retVal = new ArrayList<>();
        if (controllerMap.get(key).containsKey(ritID)) {
            retVal.add(controllerMap.get(key).get(ritID));
        }

        return retVal;
    }


    /**
     * Returns the list stored in the map for the key and exact filter id, or a new empty list when
     * either is absent.
     */
    public synchronized List<DatabaseRecorder> getRecorders(DatabaseKey key, String ritID, String programName, String userId) {
        if (recorderMap.get(key) == null) {
            return new ArrayList<>();
        }
        if (recorderMap.get(key).containsKey(ritID)) {
            return recorderMap.get(key).get(ritID);
        }
        return new ArrayList<>();
    }

	/**
	 * @param activityIds
	 *            an array of Strings representing activity ids
	 * @param level
	 *            information level
	 * @param message
	 *            to log in agent
	 */
    private void emitNotification(String[] activityIds, LogEvent.Level level, String message) {
		// With no ids, the message goes to every activity in the current maps, since there is no
		// specific activity to report to.
		if ((activityIds == null) || (activityIds.length == 0)) {
			emitNotificationAll(level, message, null);
		} else {
			for (String activityId : activityIds)
				DB2ConnectionHandler.emitNotification(activityId, level, message, null);
		}
	}



    /**
     * Keeps everything except the text between the quotes that follow each case-insensitive
     * "password:". Example: url: "x" password: "s" user: "u" becomes url: "x" password: "" user:
     * "u". A missing opening or closing quote returns an empty string instead of a partial result.
     */
    private String stripPasswordsFromActivity(JDBCActivity activity) {
        StringBuilder activityWithoutPasswords = new StringBuilder("");
        String act = activity.toString();
        int startPos = 0;
        int endPos = 0;
        int currentPointer = act.toLowerCase().indexOf("password:", startPos);
        if (currentPointer == -1) {
            return activity.toString();
        }
        while (currentPointer >= 0) {
            // endPos lies just past the opening quote, so the text up to and including that quote
            // is kept.
            endPos = act.indexOf("\"", currentPointer) + 1;
            if (endPos <= 0) {
               return "";
            }
            currentPointer = endPos;
            activityWithoutPasswords.append(act.substring(startPos, endPos));
            // startPos moves to the closing quote, so the value itself is dropped and the closing
            // quote is kept by the next append.
            startPos = act.indexOf("\"", currentPointer);
            if (startPos == -1) {
                return "";
            }
            currentPointer = act.toLowerCase().indexOf("password:", startPos);
        }

        activityWithoutPasswords.append(act.substring(startPos));
        return activityWithoutPasswords.toString();
    }
    /**
     * Notifies each activity id at most once: controllers first, then recorders, sharing one set
     * of ids. A recorder whose activity id matches an already notified controller is skipped, and
     * null entries are ignored.
     */
    public void emitNotificationAll(final LogEvent.Level level, final String message, final Throwable throwable) {
        Set<String> notifiedIds = new HashSet<>();
        if (!controllerMap.isEmpty()) {
            for (Map<String, DatabaseController> controllerMapping : controllerMap.values()) {
                if (controllerMapping == null) {
                    continue;
                }
                for (DatabaseController controller : controllerMapping.values()) {
                    if (controller == null || controller.getActivity() == null ||
                            notifiedIds.contains(controller.getActivity().getId())) {
                        continue;
                    }
                    controller.emitNotification(level, message, throwable);
                    notifiedIds.add(controller.getActivity().getId());
                }
            }
        }
        if (!recorderMap.isEmpty()) {
            for (Map<String, List<DatabaseRecorder>> recorderMapping : recorderMap.values()) {
                if (recorderMapping == null) {
                    continue;
                }
                for (List<DatabaseRecorder> recorderList : recorderMapping.values()) {
                    if (recorderList == null) {
                        continue;
                    }
                    for (DatabaseRecorder recorder : recorderList) {
                        if (recorder == null || notifiedIds.contains(recorder.getActivityId())) {
                            continue;
                        }
                        recorder.emitNotification(level, message, throwable);
                        notifiedIds.add(recorder.getActivityId());
                    }
                }
            }
        }
        notifiedIds.clear();
    }

}

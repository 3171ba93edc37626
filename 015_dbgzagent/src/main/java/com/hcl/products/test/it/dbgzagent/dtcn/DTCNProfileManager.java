/*
 * Tracks the debug profiles the agent has had created on the remote service, recording the
 * activities that use each so a matching profile is reused rather than generated again.
 * createProfile and deleteProfile take a ProfileReq and call a private helper once per requested
 * type, DTCN then DTSP, each working against its own ConcurrentHashMap keyed by ProfileServiceKey.
 * The helpers ask the filter's ProfileGenerator to create or delete, then turn the returned
 * APIResponse or a caught exception into a notification through emit, which sends it via
 * DB2ConnectionHandler and also writes it to the log. deleteAllProfiles empties both caches,
 * requesting a remote delete for each cached entry.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

import com.fasterxml.jackson.core.JsonParseException;
import com.zaldarex.vie.comms.logger.Logger.LogEvent.Level;
import com.hcl.products.test.it.dbgzagent.AgentFilter;
import com.hcl.products.test.it.dbgzagent.AgentFilter.ProfileServiceKey;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.ProfileReq;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.password.InvalidPasswordException;
import com.hcl.products.test.it.dbgzagent.utils.password.UnknownAlgorithmException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DTCNProfileManager
{
    /**
     * @enum ProfileType
     * 
     *       Used to distinguish between DTCN and DTSP profiles
     */
    public enum ProfileType {
    	/**
    	 * getName returns a GHMessages text used as the first argument of the formatted messages,
    	 * not the enum constant's name.
    	 */
    	DTCN (GHMessages.DTCNProfileManager_1),
    	DTSP (GHMessages.DTCNProfileManager_0);
    	
    	private String name;
    	
    	private ProfileType(String name) {
    		this.name = name;
    	}
    	
    	public String getName() {
    		return this.name;
    	}
    }
    
    /**
     * The logger
     */
    private static final com.ibm.greenhat.logging.Logger log = com.ibm.greenhat.logging.LoggerFactory.getLogger(DTCNProfileManager.class.getName());

    /**
     * A map of DTCN profiles to the number of instances using them
     */
    private Map<ProfileServiceKey, ProfileEntry> dtcnProfileCache = new ConcurrentHashMap<ProfileServiceKey, ProfileEntry>();
    
    /**
     * A map of DTSP profiles to the number of instances using them
     */
    private Map<ProfileServiceKey, ProfileEntry> dtspProfileCache = new ConcurrentHashMap<ProfileServiceKey, ProfileEntry>();

    /**
     * A filter may request both types; each helper handles its own checked exceptions, so a failed
     * DTCN create does not stop the DTSP attempt.
     */
    public void createProfile(ProfileReq details) {
    	
    	String activityId = details.getActivityId();
    	AgentFilter agentFilter = details.getFilter();
    	String recordingUrl = details.getRecordingURL();
    	
        // With no filter only a debug line is logged; no notification reaches the activity.
        if (agentFilter != null) {
        	// First check if agentFilter has valid profile generator
        	if (agentFilter.getProfileGenerator() == null) {
        		if (agentFilter.isDtcn())
                    emit(activityId, Level.ERROR,
                             MessageFormat.format(GHMessages.DTCNProfileManager_9, DTCNProfileManager.ProfileType.DTCN.getName(), agentFilter.getName(), agentFilter.getFilterId()));	
        		if (agentFilter.isDtsp())
                    emit(activityId, Level.ERROR,
                             MessageFormat.format(GHMessages.DTCNProfileManager_9, DTCNProfileManager.ProfileType.DTSP.getName(), agentFilter.getName(), agentFilter.getFilterId()));
                
        		return;
        	}
        	
        	// Handle DTCN profile if requested
            if (agentFilter.isDtcn()) {
            	createProfile(dtcnProfileCache, activityId, agentFilter, recordingUrl, ProfileType.DTCN);
            }
            
            // Handle DTSP profile if requested
            if (agentFilter.isDtsp()) {
            	createProfile(dtspProfileCache, activityId, agentFilter, recordingUrl, ProfileType.DTSP);
            }
        }
        else {
            log.log(com.ibm.greenhat.logging.Level.DEBUG, GHMessages.DTCNProfileManager_8);
        }
    }
    
    /**
     * A cached entry is reused only when the key is present and ProfileEntry.matches accepts this
     * filter for this type; every other case calls the generator.
     */
    private void createProfile(Map<ProfileServiceKey, ProfileEntry> cache, String activityId, AgentFilter agentFilter, String recordingUrl, ProfileType profileType) {
        // A null key means the filter has no key for this type; that case only gets the debug line
        // at the end of this method.
        ProfileServiceKey profileKey = (profileType == ProfileType.DTCN) ? agentFilter.getDtcnProfileKey() : agentFilter.getDtspProfileKey();
        if (profileKey != null)
        {
            ProfileEntry profileEntry = cache.get(profileKey);
            if (profileEntry != null && profileEntry.matches(agentFilter, profileType)) {
                // Profile exist in the cache and matches with the filter.  
            	// Update DTCn recording url and update the profile instances.
                profileEntry.addInstance(activityId, agentFilter, profileKey.getUser(), recordingUrl, true, profileType);
            }
            else {
                // Profile does not exist in the cache
            	// Send request to generate profile.
                try
                {
                	ProfileGenerator pg = agentFilter.getProfileGenerator();
                    APIResponse response = pg.create(activityId, profileType);
                    // Only these three constants count as success; any other result, including
                    // warning-level 200 responses such as Profile_Already_Exists_With_Same_Owner,
                    // is reported at the response's own level and no instance is recorded.
                    if (response == APIResponse.OK || response == APIResponse.Profile_Created_OK || response == APIResponse.DTSP_OK) {
                    	// profile was generated successfully, add to the map.
                    	
                    	if (profileEntry == null) {
                            // The entry is stored only after a successful create, so a failed
                            // create leaves no cache entry. An existing entry that failed matches
                            // is kept and reused rather than replaced.
                            profileEntry = new ProfileEntry(agentFilter);
                            cache.put(profileKey, profileEntry);
                    	}
                        profileEntry.addInstance(activityId, agentFilter, profileKey.getUser(), recordingUrl, false, profileType);
                    }
                    else {
                    	// Failed to create DTCN/DTSP Profile
                        emit(activityId, response.getLevel(), formatResponseMessage(MessageFormat.format(GHMessages.DTCNProfileManager_3, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId()), response));
                    }
                }
                catch (JsonParseException jpe) {
                	if (profileType == ProfileType.DTCN) {
	                    	emit(activityId, Level.ERROR,
	                            MessageFormat.format(GHMessages.DTCNProfileManager_20, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), jpe.getMessage()));
                	} else {
                		emit(activityId, Level.ERROR,
	                            MessageFormat.format(GHMessages.DTCNProfileManager_21, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), jpe.getMessage()), jpe);
                	}
                }
                catch (IOException ioe) {
                    emit(activityId, Level.ERROR,
                            MessageFormat.format(GHMessages.DTCNProfileManager_4, profileType.getName(), agentFilter.getName(),
                                    agentFilter.getFilterId(), ioe.getMessage()), ioe);
                }
                catch (DTCNProfileException dpe) {
                    // Handle other status codes returned from the DTCN Profile service
                    emit(activityId, dpe.getResponse().getLevel(), formatResponseMessage(MessageFormat.format(
                            GHMessages.DTCNProfileManager_5, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId()), dpe.getResponse()));
                }
                catch (InvalidPasswordException e1)
                {
                    emit(activityId, Level.ERROR,
                            MessageFormat.format(GHMessages.DTCNProfileManager_6, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e1.getMessage()), e1);
                }
                catch (UnknownAlgorithmException e1)
                {
                    emit(activityId, Level.ERROR,
                            MessageFormat.format(GHMessages.DTCNProfileManager_7, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e1.getMessage()), e1);
                }
                catch (KeyManagementException e1)
                {
                    // Key-management and algorithm failures reuse the I/O failure message
                    // DTCNProfileManager_4.
                    emit(activityId, Level.ERROR,
                            MessageFormat.format(GHMessages.DTCNProfileManager_4, profileType.getName(), agentFilter.getName(),
                                    agentFilter.getFilterId(), e1.getMessage()), e1);
                }
                catch (NoSuchAlgorithmException e1)
                {
                    emit(activityId, Level.ERROR,
                            MessageFormat.format(GHMessages.DTCNProfileManager_4, profileType.getName(), agentFilter.getName(),
                                    agentFilter.getFilterId(), e1.getMessage()), e1);
                }
            }
        }
        else {
            log.log(com.ibm.greenhat.logging.Level.DEBUG, MessageFormat.format(GHMessages.DTCNProfileManager_2, agentFilter.getName(),
                    agentFilter.getFilterId()));
        }
    }
    
    /**
     * Mirrors createProfile, except that a null filter returns with no log line at all.
     */
    public void deleteProfile(ProfileReq details) {
    	
    	String activityId = details.getActivityId();
    	AgentFilter agentFilter = details.getFilter();
    	
        if (agentFilter != null){
        	// First check if agentFilter has valid profile generator
        	if (agentFilter.getProfileGenerator() == null) {
        		if (agentFilter.isDtcn())
                    emit(activityId, Level.ERROR,
                             MessageFormat.format(GHMessages.DTCNProfileManager_9, DTCNProfileManager.ProfileType.DTCN.getName(), agentFilter.getName(), agentFilter.getFilterId()));	
        		if (agentFilter.isDtsp())
                    emit(activityId, Level.ERROR,
                             MessageFormat.format(GHMessages.DTCNProfileManager_9, DTCNProfileManager.ProfileType.DTSP.getName(), agentFilter.getName(), agentFilter.getFilterId()));
                
        		return;
        	}
        	
        	// Handle DTCN profile if requested
            if (agentFilter.isDtcn()) {
                deleteProfile(dtcnProfileCache, activityId, agentFilter, ProfileType.DTCN);
            }
            
            // Handle DTSP profile if requested
            if (agentFilter.isDtsp()) {
                deleteProfile(dtspProfileCache, activityId, agentFilter, ProfileType.DTSP);
            }
        }
    }
    
    /**
     * This returns without doing anything when no entry is cached. profileKey can be null here,
     * in which case only a debug message is logged and nothing is deleted.
     */
    private void deleteProfile(Map<ProfileServiceKey, ProfileEntry> cache, String activityId, AgentFilter agentFilter, ProfileType profileType) {
        // The try also covers the key lookup, so exceptions anywhere here end up in the catches
        // below.
        try
        {
            ProfileServiceKey profileKey = (profileType == ProfileType.DTCN) ? agentFilter.getDtcnProfileKey() : agentFilter.getDtspProfileKey();
            if (profileKey == null) {
                log.log(com.ibm.greenhat.logging.Level.DEBUG, MessageFormat.format(GHMessages.DTCNProfileManager_2, agentFilter.getName(),
                        agentFilter.getFilterId()));
                return;
            }
            ProfileEntry profileEntry = cache.get(profileKey);
            if (profileEntry != null)
            {
                // Only when removeInstance returns true is the key dropped and a remote delete
                // requested; when it returns false, both the cached entry and the remote profile
                // are left in place.
                if (profileEntry.removeInstance(activityId, profileKey.getUser())) {
                	// The cache entry is removed before the remote delete, so if the delete throws
                	// or fails the entry is already gone, and a later create calls the generator
                	// again.
                	cache.remove(profileKey);
                    ProfileGenerator pg = agentFilter.getProfileGenerator();
                    APIResponse response = pg.delete(profileType);
                    // Success here is OK or Profile_Created_OK only; a DTSP_OK response takes the
                    // last branch and is emitted at its own INFO level with message _12.
                    if (response == APIResponse.OK || response == APIResponse.Profile_Created_OK) {
                        emit(activityId, Level.INFO,
                                MessageFormat.format(GHMessages.DTCNProfileManager_10, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId()));
                    }
                    else if (response == APIResponse.Profile_Not_Found || response == APIResponse.DTSP_Profile_Not_Found || response == APIResponse.Data_set_not_in_catalog_or_catalog_can_not_be_accessed) {
                        emit(activityId, Level.WARN,formatResponseMessage(MessageFormat.format(GHMessages.DTCNProfileManager_11,
                                profileType.getName(), agentFilter.getName(), agentFilter.getFilterId()), response));
                    }
                    else {
                        emit(activityId, response.getLevel(),formatResponseMessage(MessageFormat.format(GHMessages.DTCNProfileManager_12,
                            profileType.getName(), agentFilter.getName(), agentFilter.getFilterId()), response));
                    }
                }
            }
            else {
            	// With no cached entry, only a debug line naming the key's user is written and the
            	// generator is never asked to delete.
            	log.log(com.ibm.greenhat.logging.Level.DEBUG,  
                    MessageFormat.format(GHMessages.DTCNProfileManager_18, profileKey.getUser()));
            }
        }
        catch (IOException e) {
            emit(activityId, Level.ERROR,
                    MessageFormat.format(GHMessages.DTCNProfileManager_13, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()), e);
        }
        catch (InvalidPasswordException e) {
            emit(activityId, Level.ERROR,
                    MessageFormat.format(GHMessages.DTCNProfileManager_14, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()), e);
        }
        catch (UnknownAlgorithmException e) {
            emit(activityId, Level.ERROR,
                    MessageFormat.format(GHMessages.DTCNProfileManager_15, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()), e);
        }
        catch (KeyManagementException e){
            emit(activityId, Level.ERROR,
                    MessageFormat.format(GHMessages.DTCNProfileManager_13, profileType.getName(), agentFilter.getName(),
                            agentFilter.getFilterId(), e.getMessage()), e);
        }
        catch (NoSuchAlgorithmException e){
            emit(activityId, Level.ERROR,
                    MessageFormat.format(GHMessages.DTCNProfileManager_13, profileType.getName(), agentFilter.getName(),
                            agentFilter.getFilterId(), e.getMessage()), e);
        }
    }
    
    /**
     * Only the logger is used here, not emit, because there is no activity to notify. An exception
     * from any delete ends both loops: that entry and every later one, including all DTSP entries
     * if the failure is in the DTCN loop, stay cached.
     */
    public void deleteAllProfiles() {
    	// Declared outside the try so each catch can name the type and filter being processed when
    	// the failure happened.
    	ProfileType profileType = null;
    	ProfileEntry profileEntry = null;
    	AgentFilter agentFilter = null;
    	
        try {
        	// delete all DTCN profiles
        	profileType = ProfileType.DTCN;
        	// The key-set iterator of a ConcurrentHashMap tolerates removal during iteration, so
        	// removing inside the loop is allowed.
        	for (ProfileServiceKey psKey : dtcnProfileCache.keySet()) {
                profileEntry = dtcnProfileCache.get(psKey);
                agentFilter = profileEntry.getFilter();
                // The returned APIResponse is not checked; the entry is removed whenever delete
                // returns without throwing.
                agentFilter.getProfileGenerator().delete(ProfileType.DTCN);
                dtcnProfileCache.remove(psKey);
        	}
        	
        	// delete all DTSP profiles
        	profileType = ProfileType.DTSP;
        	for (ProfileServiceKey psKey : dtspProfileCache.keySet()) {
                profileEntry = dtspProfileCache.get(psKey);
                agentFilter = profileEntry.getFilter();
                agentFilter.getProfileGenerator().delete(ProfileType.DTSP);
                dtspProfileCache.remove(psKey);
        	}
        }
        catch (IOException e) {
            log.log(com.ibm.greenhat.logging.Level.ERROR,
                MessageFormat.format(GHMessages.DTCNProfileManager_13, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()));
        }
        catch (InvalidPasswordException e) {
        	log.log(com.ibm.greenhat.logging.Level.ERROR,
                MessageFormat.format(GHMessages.DTCNProfileManager_14, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()));
        }
        catch (UnknownAlgorithmException e) {
        	log.log(com.ibm.greenhat.logging.Level.ERROR,
                MessageFormat.format(GHMessages.DTCNProfileManager_15, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()));
        }
        catch (KeyManagementException e){
        	log.log(com.ibm.greenhat.logging.Level.ERROR,
                MessageFormat.format(GHMessages.DTCNProfileManager_13, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()));
        }
        catch (NoSuchAlgorithmException e){
        	log.log(com.ibm.greenhat.logging.Level.ERROR,
                MessageFormat.format(GHMessages.DTCNProfileManager_13, profileType.getName(), agentFilter.getName(), agentFilter.getFilterId(), e.getMessage()));
        }
    }
    
    /**
     * Formats a response message for a given status code and response description
     * 
     * @param message
     *            A contextual message
     * @param response
     *            The {@link APIResponse} returned from a request to the DTCN profile service
     * @return A string representation of the supplied message and {@link APIResponse}
     */
    private String formatResponseMessage(String message, APIResponse response)
    {
        // The placeholders receive, in order, the context message, the numeric code, the constant
        // name and its message text; for Profile_Not_Found these are 404 and "Profile_Not_Found"
        // plus the text of GHMessages.APIResponse_18.
        return MessageFormat.format(GHMessages.DTCNProfileManager_16, message, response.getCode(), response.name(), response.getMessage());
    }

    /**
     * Emits a message as a notification and to the log, without throwable
     * @param activityId
     *            The activity ID of the agent
     * @param level 
     * 			  The logging level
     * @param message
     *            The message to send
     */
    private void emit(String activityId, Level level, String message)
    {
    	// Passes a null throwable, so nothing is attached to the notification or the log entry.
    	emit(activityId, level, message, null);
    }

    /**
     * Emits a message as a notification and to the log, including throwable
     * @param activityId
     *            The activity ID of the agent
     * @param level
     * 			  The logging level
     * @param message
     *            The message to send
     * @param t
     * 			  A throwable to emit
     */
    private void emit(String activityId, Level level, String message, Throwable t) {

    	// The notification carries the caller's level, while the log entry below is always written
    	// at INFO whatever level was passed.
    	DB2ConnectionHandler.emitNotification(activityId, level, message, t);
		log.log(com.ibm.greenhat.logging.Level.INFO, t, message);
    }

}

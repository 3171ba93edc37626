/*
 * Maps HTTP responses from the profile service to a fixed set of outcomes, each with a status
 * code, a log severity and a message text. fromResponse picks the constant whose name equals the
 * reason phrase of the status line, so the service's phrases and these constant names must match
 * exactly. DTCNProfileManager compares the returned constant to decide between success, warning
 * and failure, and uses getCode, name, getMessage and getLevel to build and grade its
 * notifications. Many codes are shared, for example 400 by more than a dozen constants, so callers
 * compare constants rather than codes.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

import com.zaldarex.vie.comms.logger.Logger.LogEvent.Level;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;

/**
 * Constant names are matched literally by valueOf in fromResponse; renaming one changes which
 * reason phrase maps to it, and a phrase with no matching name takes the fallback path there.
 */
public enum APIResponse {
    OK(200, Level.INFO, GHMessages.APIResponse_0),
    Profile_Already_Exists_With_Identical_Resources(200, Level.WARN, GHMessages.APIResponse_1),
    Profile_Already_Exists_With_Same_Owner(200, Level.WARN, GHMessages.APIResponse_2),
    DTSP_OK(201, Level.INFO, GHMessages.APIResponse_24),
    Profile_Created_OK(201, Level.INFO, GHMessages.APIResponse_3),
    Unsupported_Client_Version(400, Level.ERROR, GHMessages.APIResponse_4),
    Invalid_Client_Version(400, Level.ERROR, GHMessages.APIResponse_5),
    Invalid_Profile_Record_Number(400, Level.ERROR, GHMessages.APIResponse_6),
    No_Resource_Specified(400, Level.ERROR, GHMessages.APIResponse_7),
    Site_Rules_Require_Terminal_ID_Specified(400, Level.ERROR, GHMessages.APIResponse_8),
    Site_Rules_Require_Transaction_ID_Specified(400, Level.ERROR, GHMessages.APIResponse_9),
    Site_Rules_Require_At_Least_One_Load_Mod_Name_Specified(400, Level.ERROR, GHMessages.APIResponse_10),
    Site_Rules_Require_At_Least_One_Program_Name_Specified(400, Level.ERROR, GHMessages.APIResponse_11),
    Site_Rules_Require_User_ID_Specified(400, Level.ERROR, GHMessages.APIResponse_12),
    Site_Rules_Require_NetName_Specified(400, Level.ERROR, GHMessages.APIResponse_13),
    Site_Rules_Require_Client_IP_Specified(400, Level.ERROR, GHMessages.APIResponse_14),
    /**
     * This group shares ProfileGenerator.INTERNAL_ERROR as its message text instead of a
     * GHMessages entry of its own.
     */
    Invalid_Session_Address(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Invalid_Session_Type(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Invalid_Session_Port(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Invalid_UrmDeb_Flag(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Invalid_Activation_Flag(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Invalid_Trigger(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Invalid_Test_Level(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Error_Parsing_XML_Doc(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Bad_Request(400, Level.ERROR, ProfileGenerator.INTERNAL_ERROR),
    Session_type_required(400, Level.ERROR, GHMessages.APIResponse_25),
    Profile_data_set_already_exists_or_is_in_use(400, Level.WARN, GHMessages.APIResponse_26),
    Required_region_name_missing(400, Level.WARN, GHMessages.APIResponse_27),
    User_name_and_passord_missing(401, Level.WARN, GHMessages.APIResponse_28),
    No_Write_Access_For_Unauthorized_User(401, Level.ERROR, GHMessages.APIResponse_15),
    CICS_Default_Userid_Not_Allowed(401, Level.ERROR, GHMessages.APIResponse_16),
    Create_Not_Allowed_By_Non_Owner(401, Level.ERROR, GHMessages.APIResponse_17),

    /**
     * Long names like this one must still equal the service's reason phrase character for
     * character, or the response falls back to Unknown_Reason_Phrase.
     */
    No_response_is_received__probably_because_the_required_RACF_authority_is_missing_(403, Level.WARN, GHMessages.APIResponse_32),

    Data_set_not_in_catalog_or_catalog_can_not_be_accessed(404, Level.ERROR, GHMessages.APIResponse_29),

    Profile_Not_Found(404, Level.WARN, GHMessages.APIResponse_18), // deleteProfile: Nothing found to delete
    DTSP_Profile_Not_Found(404, Level.WARN, GHMessages.APIResponse_18), // deleteProfile: Nothing found to delete

    The_dtcn_ports_file_or_TCP_IP_service_resource_is_misconfigured__Also__this_could_occur_in_case_the_CICS_region_is_offline_(500, Level.ERROR, GHMessages.APIResponse_33),
    CICS_Error(500, Level.ERROR, GHMessages.APIResponse_19),
    Dtcn_Manager_Received_Invalid_Function(500, Level.ERROR, GHMessages.APIResponse_20),
    Unknown_Return_Code_Error(500, Level.ERROR, GHMessages.APIResponse_21),
    /**
     * Code 0 is not an HTTP status; this is the last-resort result of fromResponse, so its code
     * does not reflect the status the service actually sent.
     */
    Unknown_Reason_Phrase(0, Level.ERROR, GHMessages.APIResponse_22),

    Region_not_available(503, Level.ERROR, GHMessages.APIResponse_30),
    DEBUGTOOL_System_Setting_Is_On(503, Level.ERROR, GHMessages.APIResponse_34),
    The_Remote_Debug_service_is_unavailable(503, Level.ERROR, GHMessages.APIResponse_31); 
    
    /**
     * The http status code for the response
     */
    private int code;
    
    /**
     * A description of the http status code
     */
    private String message;
    
    /**
     * Severity that DTCNProfileManager passes to its notifications for this outcome.
     */
    private Level level;
    
    private APIResponse(int code, Level level, String message)
    {
        this.code = code;
        this.message = message;
        this.level = level;
    }

    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }

    public Level getLevel()
    {
        return level;
    }
    
    /**
     * @param response
     *            An error response from an operation performed on a DTCN profile
     * @return An {@link APIResponse} object from the supplied response.
     */
    public static APIResponse fromResponse(CloseableHttpResponse response) {
    	
    	// valueOf is case-sensitive and throws IllegalArgumentException for any name not declared
    	// here, which routes to the checks in the catch block.
    	try {
	        return APIResponse.valueOf(response.getStatusLine().getReasonPhrase());
    	} catch (IllegalArgumentException e) {
    		// The fallback checks run in order: a phrase equal to GHMessages.APIResponse_23 gives
    		// Bad_Request; status 200 with a blank phrase gives OK; anything else, such as 404
    		// with an unrecognised phrase, gives Unknown_Reason_Phrase and the original status is
    		// lost.
    		if (response.getStatusLine().getReasonPhrase().equals(GHMessages.APIResponse_23)) {
	    		return Bad_Request;
	    	} else if ((response.getStatusLine().getStatusCode() == 200) && (StringUtils.isBlank(response.getStatusLine().getReasonPhrase()))) {
	    		return OK;
	    	} else {
	    		return Unknown_Reason_Phrase;
	    	}
    	}
    }
}

package com.hcl.products.test.it.dbgzagent.dtcn;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored, so new fields from the service do not make deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DTCNProfileServiceResponse {
    /**
     * The field names are lowercase run-together words, so Jackson can bind them to the JSON keys
     * through the getters and setters. Renaming a field or an accessor changes which key it binds
     * to.
     */
    private String apiversion;
    private String cicsregionname;
    private String cicstslevel;
    private String clientversion;
    /**
     * The message comes from the service and is separate from the reason phrase that fromResponse
     * uses.
     */
    private String message;
    private String profileversion;
    private String serverversion;
	/**
	 * serviceid keeps the same all-lowercase form as the other fields, so its key is also all
	 * lowercase.
	 */
	private String serviceid;

    /**
     * @return the API version
     */
    public String getApiversion()
    {
        return apiversion;
    }

    /**
     * @param apiversion the API version
     */
    public void setApiversion(String apiversion)
    {
        this.apiversion = apiversion;
    }

    /**
     * @return the CICS region name
     */
    public String getCicsregionname()
    {
        return cicsregionname;
    }

    /**
     * @param cicsregionname the CICS region name
     */
    public void setCicsregionname(String cicsregionname)
    {
        this.cicsregionname = cicsregionname;
    }

    /**
     * @return the CICS TS Level
     */
    public String getCicstslevel()
    {
        return cicstslevel;
    }
    
    /**
     * @param cicstslevel the CICS TS Level
     */
    public void setCicstslevel(String cicstslevel)
    {
        this.cicstslevel = cicstslevel;
    }

    /**
     * @return the client version number
     */
    public String getClientversion()
    {
        return clientversion;
    }

    /**
     * @param clientversion the client version number
     */
    public void setClientversion(String clientversion)
    {
        this.clientversion = clientversion;
    }

    /**
     * @return the API message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @param message the API message
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * @return the profile version
     */
    public String getProfileversion()
    {
        return profileversion;
    }

    /**
     * @param profileversion the profile version
     */
    public void setProfileversion(String profileversion)
    {
        this.profileversion = profileversion;
    }

    /**
     * @return the server version
     */
    public String getServerversion()
    {
        return serverversion;
    }

    /**
     * @param serverversion the server version
     */
    public void setServerversion(String serverversion)
    {
        this.serverversion = serverversion;
    }

    /**
     * @return the service ID
     */
    public String getServiceid()
    {
        return serviceid;
    }

    /**
     * @param serviceid the service ID
     */
    public void setServiceid(String serviceid)
    {
        this.serviceid = serviceid;
    }
}

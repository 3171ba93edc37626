/*
 * Builds JSON profile requests from collected filter criteria and sends them, with basic
 * authentication, to a profile service at dpsURL. That service keeps DTCN profiles per user and
 * region, and DTSP profiles per user. Callers add criteria through addDtcnCriterion or
 * addDtspCriterion, then call create, read or delete. When overwriting is enabled, create may
 * delete the existing profile and post again. Each request goes through doPost, doDelete or doGet,
 * which open a fresh client from DTCNHttpClientFactory, rewrite the reply's reason phrase from its
 * JSON body, and map the reply to an APIResponse. The two criterion lists, the static ObjectMapper
 * and the factory's cached socket factory are the shared state.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.products.test.it.dbgzagent.DB2ConnectionHandler;
import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.password.InvalidPasswordException;
import com.hcl.products.test.it.dbgzagent.utils.password.Password;
import com.hcl.products.test.it.dbgzagent.utils.password.UnknownAlgorithmException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Scanner;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class ProfileGenerator {
    
    private final static Logger logger = LoggerFactory.getLogger(DTCNProfileManager.class.getName());

    private static final String API_CLIENT_VER = "0103";
        
    private static final String SESS_TYPE = "RIT";

    //FIELD NODES
    private static final String PROGRAM    = "PROGRAM";
    /**
     * Child field names inside a PROGRAM criterion: a LOADNAME child sets the load name that each
     * later PGMNAME child is paired with.
     */
    private static final String LOADNAME   = "LOADNAME";
    private static final String PGMNAME   = "PGMNAME";

    
    public static final String INTERNAL_ERROR = GHMessages.DTCNProfileGenerator_0;
    
    // options of SSL config values
    private static final int SSL_OFF = 0;
    /**
     * Values of sslInfo that createHttpsClient switches on: 1 gives a client whose SSL accepts any
     * certificate and host name, while 0, 2 and any other value all give
     * HttpClients.createDefault().
     */
    private static final int SSL_ON_ALL_TRUSTING = 1; 
    private static final int SSL_ON_VM_ARGS = 2; 
    
    /**
     * Static and shared by every instance; it is used only to parse replies, while
     * buildJsonDTCNCreateRequest serializes with its own local mapper.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private final String dpsURL;
    /**
     * Passed unchanged to DTCNHttpClientFactory on each request, so it decides the kind of client
     * for every call this instance makes.
     */
    private final int sslInfo;
    private final String cicsRegion;
    private final String dpsUsername;
    /**
     * Kept in the form Password.decrypt accepts; createAuthHeader decrypts it anew for every
     * request instead of storing the plain value.
     */
    private final String dpsPassword;
    
    /**
     * Read only by create and false by default, so a conflict response is returned to the caller
     * instead of triggering delete and repost.
     */
    private boolean overWriteExistingProfile = false;
    private final String dtcnBaseURI;
    private final String dtspBaseURI;
    
    
    private String activation;
    private final String sessAddr;
    private final String sessPort;
    private final String filterId;
    /**
     * Filled by the add methods and not cleared anywhere in this class, so every create call sends
     * all criteria added so far for its profile type.
     */
    private final ArrayList<FilterCriterion> dtcnCriteria = new ArrayList<FilterCriterion>();
    private final ArrayList<FilterCriterion> dtspCriteria = new ArrayList<FilterCriterion>();

    /**
     * Stores the settings and derives both base URIs; nothing is validated and no connection is
     * made until create, read or delete is called.
     */
    public ProfileGenerator(final String profileOwner, final String ownerPwd,
    final String profileServiceAddress,
                            final int sslInfo, final String sessAddr, final String sessPort, final String cicsRegion,
                           final String filterId) {
        this.dpsUsername = profileOwner;
        this.dpsPassword = ownerPwd;
        this.dpsURL = profileServiceAddress;
        this.sslInfo = sslInfo;
        this.sessAddr = sessAddr;
        this.sessPort = sessPort;
        this.cicsRegion = cicsRegion;
        this.filterId = filterId;

        this.dtcnBaseURI = String.format("%s/dtcn", this.dpsURL); 
        this.dtspBaseURI = String.format("%s/ds", this.dpsURL);
        logger.log(Level.DEBUG, MessageFormat.format(GHMessages.DTCNProfileGenerator_1, this.dtcnBaseURI));
        logger.log(Level.DEBUG, MessageFormat.format(GHMessages.DTCNProfileGenerator_1, this.dtspBaseURI));
    }

    // ==============================================================
    // Properties
    // ==============================================================

    public boolean isOverWriteExistingProfile() {
        return overWriteExistingProfile;
    }
    
    public String getDpsURL() {
        return this.dpsURL;
    }
    
    public void setOverWriteExistingProfile(final boolean overWrite) {
        this.overWriteExistingProfile = overWrite;
    }

    /**
     * Returns the same object it stored, so child elements attached to it afterwards are still
     * seen when the request is built.
     */
    public FilterCriterion addDtcnCriterion(final ProfileCriterion criterionName, final String criterionValue) {
        FilterCriterion criterion = new FilterCriterion(criterionName, criterionValue);
        dtcnCriteria.add(criterion);
        return criterion;
    }
    
    public FilterCriterion addDtspCriterion(final ProfileCriterion criterionName, final String criterionValue) {
        FilterCriterion criterion = new FilterCriterion(criterionName, criterionValue);
        dtspCriteria.add(criterion);
        return criterion;
    }

    /**
     * Serializes a ProfileServiceModel carrying the session address and port plus the criteria for
     * the given type. PROGRAM criteria become program entries, and all others become lower-cased
     * name/value pairs that the model writes as top-level JSON fields.
     */
    private String buildJsonDTCNCreateRequest(final DTCNProfileManager.ProfileType profileType)
            throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        ProfileServiceModel request = new ProfileServiceModel();
        request.setSessaddr(sessAddr);
        request.setSessport(sessPort);
        
        // Any type other than DTCN uses the DTSP list.
        ArrayList<FilterCriterion> filterCriteria = (profileType == DTCNProfileManager.ProfileType.DTCN) ? dtcnCriteria : dtspCriteria;
        
        for (FilterCriterion filterCriterion : filterCriteria) {    // this is where the program nodes are constructed
        	
        	// A criterion with a blank value and no children is left out of the request entirely.
        	if ( StringUtils.isNotBlank(filterCriterion.getProfileServiceFieldValue()) || !filterCriterion.getChildElements().isEmpty() ) {
	            // A PROGRAM criterion contributes only through its LOADNAME and PGMNAME children;
	            // its own value is not sent and children with other names are ignored.
	            if ( filterCriterion.getProfileServiceField().equals(PROGRAM) ) {
	            	// The load name carries across children in list order. For children [LOADNAME
	            	// "L1", PGMNAME "", PGMNAME "P2"] the entries are (L1, *) and (L1, P2), and a
	            	// PGMNAME that comes before any LOADNAME gets an empty load name.
	            	StringBuffer loadname = new StringBuffer();
	            	for ( FilterCriterion program : filterCriterion.getChildElements() ) {
	            		if ( program.getProfileServiceField().equals(LOADNAME) ) {
	            			// Reset first so a second LOADNAME replaces the earlier name instead
	            			// of being appended to it.
	            			loadname.setLength(0);
	            			if ( StringUtils.isBlank(program.getProfileServiceFieldValue()) ) {
	            				loadname.append("*");
	            			} else {
	            				loadname.append(program.getProfileServiceFieldValue());
	            			}
	            		}
	            		if ( program.getProfileServiceField().equals(PGMNAME) ) {
	            			ProgramModel progModel = new ProgramModel();
	            			progModel.setLoadname(loadname.toString());
	            			if ( StringUtils.isBlank(program.getProfileServiceFieldValue()) ) {
	            				progModel.setPgmname("*");
	            			} else {
	            				progModel.setPgmname(program.getProfileServiceFieldValue());
	            			}
	            			request.addProgram(progModel);
	            		}
	            	}
	            } else {
                   // Names are lower-cased and stored in a map, so repeated names, or names
                   // differing only in case, keep just the last value.
                   request.addFilterCriteria(filterCriterion.getProfileServiceField().toLowerCase(), filterCriterion.getProfileServiceFieldValue());
	            }
        	}
        }
        
        return mapper.writeValueAsString(request);
    }


    /**
     * Create a DTCN/DTSP Profile.
     * 
     * <li>open a Http client with the DPS connection details specified</li>
     * <li>build a Json representation of the profile data (DTCN criteria specified)</li>
     * <li>POST the Json representation of the profile data to the DPS URL</li>
     * 
     * If an existing profile is reported and {@link #isOverWriteExistingProfile()} is set, the existing
     * profile is deleted and the POST is repeated; otherwise the existing profile remains unchanged. <br>
     * <br>
     * 
     * Responses handled here:
     * <li>Profile_Already_Exists_With_Same_Owner</li>
     * <li>Profile_data_set_already_exists_or_is_in_use</li> <br>
     * 
     * @return the {@link APIResponse} of the (last) POST request
     * @see    #isOverWriteExistingProfile()
     * @see    #setOverWriteExistingProfile(boolean)
     */
    public APIResponse create(final String activityId, final DTCNProfileManager.ProfileType profileType) throws IOException, DTCNProfileException, InvalidPasswordException, UnknownAlgorithmException, 
                              KeyManagementException, NoSuchAlgorithmException {

        // DTCN profiles are addressed as base/dtcn/user?region=region and DTSP profiles as
        // base/ds/user, with user and region inserted as given. The same URI serves the POST, a
        // possible DELETE and the repost.
        String profileServiceURI = (profileType == DTCNProfileManager.ProfileType.DTCN)
                                   ? String.format("%s/%s?region=%s", this.dtcnBaseURI, this.dpsUsername,
                                                   this.cicsRegion)
                                   : String.format("%s/%s", this.dtspBaseURI, this.dpsUsername);
        APIResponse response = doPost(profileServiceURI, buildJsonDTCNCreateRequest(profileType), profileType);
        if (this.overWriteExistingProfile) {
            
            boolean doDelete = false;
            // Either conflict response produces a warning notification for activityId and marks
            // the profile for deletion; any other response is returned unchanged.
            if (response == APIResponse.Profile_Already_Exists_With_Same_Owner) {
                DB2ConnectionHandler.emitNotification(activityId, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN, MessageFormat.format(GHMessages.DTCNProfileGenerator_18, APIResponse.Profile_Already_Exists_With_Same_Owner.getMessage()), null);
                doDelete = true;
            }
            if (response == APIResponse.Profile_data_set_already_exists_or_is_in_use) {
                DB2ConnectionHandler.emitNotification(activityId, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN, MessageFormat.format(GHMessages.DTCNProfileGenerator_18, APIResponse.Profile_data_set_already_exists_or_is_in_use.getMessage()), null);
                doDelete = true;
            }
            
            if (doDelete) {
                // The existing profile is deleted, then the request is rebuilt and posted once
                // more, and that second response is returned as is. A delete answered with
                // anything but OK raises DTCNProfileException carrying the delete response.
                APIResponse deleteResponse = this.doDelete(profileServiceURI, profileType);
                if (deleteResponse == APIResponse.OK) {
                    return doPost(profileServiceURI, buildJsonDTCNCreateRequest(profileType), profileType);
                } else
                    throw new DTCNProfileException(GHMessages.DTCNProfileGenerator_19, deleteResponse);
            }
        }
        // Reached when overwriting is off or the first response was not a conflict, so a conflict
        // is reported to the caller rather than resolved.
        return response;
    }

    /**
     * Delete a DTCN/DTSP Profile.
     * 
     * <li>open a Http client with the DPS connection details specified</li>
     * <li>DELETE to the DPS URL, it will then delete the specified profile in that instance of DPS</li>
     * 
     * @return the {@link APIResponse} of the DELETE request
     */
    public APIResponse delete(final DTCNProfileManager.ProfileType profileType) throws IOException, InvalidPasswordException, 
           UnknownAlgorithmException, KeyManagementException, NoSuchAlgorithmException {
        // Uses the same URI shape as create, so a profile is removed with the same user and region
        // settings that created it.
        String profileServiceURI = (profileType == DTCNProfileManager.ProfileType.DTCN)
                                   ? String.format("%s/%s?region=%s", this.dtcnBaseURI, this.dpsUsername,
                                                   this.cicsRegion)
                                   : String.format("%s/%s", this.dtspBaseURI, this.dpsUsername);
        return doDelete(profileServiceURI, profileType);
    }

    /**
     * Read a DTCN/DTSP Profile.
     * 
     * <li>open a Http client with the DPS connection details specified</li>
     * <li>GET the DTCN/DTSP profile for that username on the Debug Tool Profile Service</li>
     * 
     * If the profile is read OK the status line followed by the response text is returned. <br>
     * <br>
     * 
     * @return dtcn/dtsp profile as string   
     */
    public String read(final DTCNProfileManager.ProfileType profileType) throws IOException, DTCNProfileException, InvalidPasswordException, 
           UnknownAlgorithmException, KeyManagementException, NoSuchAlgorithmException {
        String profileServiceURI = (profileType == DTCNProfileManager.ProfileType.DTCN)
        		                    ? String.format("%s/%s?region=%s", this.dtcnBaseURI, this.dpsUsername, this.cicsRegion)
        		                    : String.format("%s/%s", this.dtspBaseURI, this.dpsUsername);

        // Returns the status line followed by the body, or throws when the service reports
        // anything but OK or Profile_Created_OK.
        return doGet(profileServiceURI, profileType);
    }

    // ==============================================================
    // Debug Tool Profile Service operations
    // ==============================================================


    private String createAuthHeader() throws InvalidPasswordException, UnknownAlgorithmException  {
        // Builds a Basic header from "user:password" encoded in Base64; user "u" with password "p"
        // gives "Basic dTpw". The bytes come from the platform default charset, and a null user
        // name becomes the text "null".
        String decodedPwd =Password.decrypt(this.dpsPassword);
        String encodedAuth = Base64.getEncoder().encodeToString(new StringBuilder(String.valueOf(this.dpsUsername)).append(":").append(decodedPwd).toString().getBytes());
        return new StringBuilder("Basic ").append(encodedAuth).toString();
    }
    
    @SuppressWarnings("resource")
    private APIResponse doPost(final String DTCN_url, final String apiRequest, final DTCNProfileManager.ProfileType profileType) throws IOException, 
            KeyManagementException, NoSuchAlgorithmException, InvalidPasswordException, UnknownAlgorithmException {
        // The JSON is sent as UTF-8 bytes with a matching content type.
        final ContentType contentType = ContentType.APPLICATION_JSON.withCharset("utf-8");
        final ByteArrayEntity entity = new ByteArrayEntity(apiRequest.getBytes(contentType.getCharset()), contentType);
        final HttpPost method = new HttpPost(DTCN_url);
        method.addHeader("Authorization",createAuthHeader());
        method.setEntity(entity);
        CloseableHttpClient connection = null;
        CloseableHttpResponse reply = null;
        try {
            // A new client is created per request and, like the reply, closed in the finally
            // block, reply first; only the SSL socket factory is reused between calls.
            connection = DTCNHttpClientFactory.createHttpsClient(this.sslInfo);
            reply = connection.execute(method);
            // Runs before APIResponse.fromResponse, so the mapping is applied to the reply after
            // its reason phrase may have been replaced.
            setHttpResonsePhraseFromJsonReply(reply, profileType);
            return APIResponse.fromResponse(reply);
        } finally {
            if (reply != null)
                reply.close();
            if (connection != null)
                connection.close();
        }
    }

    /**
     * Replaces the reply's reason phrase with a token taken from its JSON body: DTCN replies use
     * the message field and DTSP replies the error field. Spaces, dots and slashes become
     * underscores, so "Not found/x." becomes "Not_found_x_". The body is buffered first so callers
     * can still read it afterwards.
     */
    public void setHttpResonsePhraseFromJsonReply(CloseableHttpResponse reply, final DTCNProfileManager.ProfileType profileType) throws IllegalStateException, IOException, 
    JsonParseException {
        reply.setEntity(new BufferedHttpEntity(reply.getEntity()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(reply.getEntity().getContent()));
        // Only the first line of the body is parsed, and an empty first line leaves newReason
        // null.
        final String jsonResponse = reader.readLine();
        reader.close();
        
        String newReason = null;
        if (StringUtils.isNotEmpty(jsonResponse)) {
            if (profileType == DTCNProfileManager.ProfileType.DTCN) {
                DTCNProfileServiceResponse serviceResponse = mapper.readValue(jsonResponse.toString(), DTCNProfileServiceResponse.class);
                if (StringUtils.isNotEmpty(serviceResponse.getMessage()))
                    newReason = serviceResponse.getMessage().replace(' ', '_').replace('.', '_').replace('/', '_');
            } else {
                DTSPProfileServiceResponse serviceResponse = mapper.readValue(jsonResponse.toString(), DTSPProfileServiceResponse.class);
                if (StringUtils.isNotEmpty(serviceResponse.getError()))
                    newReason = serviceResponse.getError().replace(' ', '_').replace('.', '_').replace('/', '_');
            }
        }
        
        // Add our own DTSP responses
        if (profileType == DTCNProfileManager.ProfileType.DTSP) {
            // For DTSP the status code overrides the parsed text: 200 gives OK and 201 gives
            // DTSP_OK. Only for other codes can the parsed text still contain "remove()_failed",
            // which is what a "remove() failed" error becomes, and so map to
            // DTSP_Profile_Not_Found.
            if (reply.getStatusLine().getStatusCode() == 200)
                newReason = APIResponse.OK.toString();
            if (reply.getStatusLine().getStatusCode() == 201)
                newReason = APIResponse.DTSP_OK.toString();
            if (newReason != null && newReason.contains("remove()_failed"))
                newReason = APIResponse.DTSP_Profile_Not_Found.toString();
        }
        
        // When no token was found, the server's own reason phrase is kept.
        if (StringUtils.isNotEmpty(newReason))
            reply.setReasonPhrase(newReason);
    }
    
    @SuppressWarnings("resource")
    private APIResponse doDelete(final String DTCN_url, final DTCNProfileManager.ProfileType profileType) throws IOException, 
           KeyManagementException, NoSuchAlgorithmException, InvalidPasswordException, UnknownAlgorithmException {
        // Same flow as doPost without a body: fresh client, Authorization header, reason rewrite,
        // then mapping to an APIResponse.
        final HttpDelete method = new HttpDelete(DTCN_url);
        method.addHeader("Authorization",createAuthHeader());        
        CloseableHttpClient connection = null;
        CloseableHttpResponse reply = null;
        try {
            connection = DTCNHttpClientFactory.createHttpsClient(this.sslInfo);
            reply = connection.execute(method);
            setHttpResonsePhraseFromJsonReply(reply, profileType);
            return APIResponse.fromResponse(reply);
        } finally {
            if (reply != null)
                reply.close();
            if (connection != null)
                connection.close();
        }
    }

    @SuppressWarnings("resource")
    private String doGet(final String DTCN_url, final DTCNProfileManager.ProfileType profileType) throws IOException, DTCNProfileException,
            KeyManagementException, NoSuchAlgorithmException, InvalidPasswordException, UnknownAlgorithmException {
        // Maps the reply like doDelete, then throws DTCNProfileException unless the result is OK
        // or Profile_Created_OK. On success it returns the status line text with the whole body
        // appended.
        final HttpGet method = new HttpGet(DTCN_url);
        method.addHeader("Authorization",createAuthHeader());
        CloseableHttpResponse reply = null;
        CloseableHttpClient connection = null;
        try {
            connection = DTCNHttpClientFactory.createHttpsClient(this.sslInfo);
            reply = connection.execute(method);
            setHttpResonsePhraseFromJsonReply(reply, profileType);
            final APIResponse response = APIResponse.fromResponse(reply);
            if (response != APIResponse.OK && response != APIResponse.Profile_Created_OK)
                throw new DTCNProfileException(GHMessages.DTCNProfileGenerator_39, response);
            else {
                String returnedProfile = reply.getStatusLine().toString();
                
                Scanner scanner = null;
                InputStream replyStream = null;
                try
                {
                   replyStream = reply.getEntity().getContent();
                   scanner = new Scanner(replyStream);
                   // The start-of-input delimiter makes next() return the entire stream as one
                   // token. The body can be read here a second time because
                   // setHttpResonsePhraseFromJsonReply buffered the entity.
                   scanner.useDelimiter("\\A");
                   // An empty body returns an empty string, which drops the status line as well.
                   returnedProfile = scanner.hasNext() ? returnedProfile + scanner.next() : "";
                   EntityUtils.consume(reply.getEntity());
                   return returnedProfile;
                }
                finally
                {
                   if(scanner != null)
                      scanner.close();
                if(replyStream != null)
                   replyStream.close();
                }
             }
        } finally {
            if (reply != null)
                reply.close();
            if (connection != null)
                connection.close();
        }
    }

    /**
     * Trust manager whose check methods are empty, so no client or server certificate chain is
     * rejected; it names no accepted issuers.
     */
    public static class DTCNTrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(final X509Certificate[] paramArrayOfX509Certificate,
                final String paramString) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] paramArrayOfX509Certificate,
                final String paramString) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[] {};
        }
    }
    
    /**
     * Host name verifier that accepts every host: the boolean form returns true and the other
     * forms never throw.
     */
    public static class DTCNHostnameVerifier implements X509HostnameVerifier {

        @Override
        public boolean verify(final String arg0, final SSLSession arg1) {
            return true;
        }

        @Override
        public void verify(final String host, final SSLSocket ssl) throws IOException {
        }

        @Override
        public void verify(final String host, final X509Certificate cert) throws SSLException {
        }

        @Override
        public void verify(final String host, final String[] cns, final String[] subjectAlts) throws SSLException {
        }
    }

    // ========================================================
    // DTCN HttpClient factory subclass
    // ========================================================
    private static class DTCNHttpClientFactory {

        /**
         * Built on the first SSL_ON_ALL_TRUSTING request and then reused by every later one,
         * across all ProfileGenerator instances.
         */
        private static SSLConnectionSocketFactory socketFactory = null;

        public static CloseableHttpClient createHttpsClient(final int sslInfo) throws KeyManagementException, NoSuchAlgorithmException {
            switch (sslInfo) {
            case SSL_ON_ALL_TRUSTING:
                /**
                 * check the cache. Should only need to build the socket factory once
                 */
                if (DTCNHttpClientFactory.socketFactory == null) {
                    // The context from the builder is initialised again with the trust-all
                    // manager, no key managers and a fresh SecureRandom, so no client certificate
                    // is offered.
                    final SSLContext sslcontext = SSLContexts.custom().useSSL().build();
                    sslcontext.init(null, new X509TrustManager[] { new DTCNTrustAllManager() }, new SecureRandom());
                    DTCNHttpClientFactory.socketFactory = new SSLConnectionSocketFactory(sslcontext,
                                                                                         new DTCNHostnameVerifier());
                }
                // Each call still returns a new client; only the socket factory is shared.
                return HttpClients.custom().setSSLSocketFactory(DTCNHttpClientFactory.socketFactory).build();
            case SSL_ON_VM_ARGS:
                // Same default client as SSL_OFF.
                return HttpClients.createDefault();

            // Unknown sslInfo values fall through to the default client rather than failing.
            case SSL_OFF:
            default:
                return HttpClients.createDefault();
            }
        }
    }

}

/*
 * Reads and writes per-dataset secrets held by a separate Secrets REST service, under the same
 * host as the request being served. Each call builds its URL from the current servlet request,
 * replacing only the path, and sends it through a new MicroClient that carries the caller's
 * headers. writeSecret builds on getSecret: it reads the existing key, decides which key to keep,
 * writes it under the new classification and then removes the entry under the old one. All three
 * methods are static synchronized, so they share the class lock and run one at a time across
 * threads.
 */
package com.hcl.products.onetest.datasets.service.api.util;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.service.api.MicroClient;
import com.hcl.products.onetest.datasets.service.errors.InvalidEncryptionKeyException;
import com.hcl.products.onetest.datasets.service.errors.SecretsException;
import com.hcl.products.onetest.gateway.web.api.model.ApiSecret;
import com.hcl.products.onetest.gateway.web.api.model.ApiSecretsResource;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public class SecretsUtil {

	/**
	 * Throwing here, not just hiding the constructor, means even reflective instantiation fails.
	 */
	private SecretsUtil() {
		throw new IllegalStateException("Tried to instantiate utility class.");
	}

	/**
	 * Looks up the name of a classification with a GET on
	 * /rest/projects/{projectId}/secrets/{classificationId}/. It never throws for service
	 * problems: a failed call or an unparsable body is logged and turned into null, so callers
	 * must handle a null name.
	 */
	public static synchronized String getClassificationName(String projectId, String classificationId, MultiValueMap<String, String> headers) {
        MicroClient client = new MicroClient(new RestTemplate(), headers, -1, null);
        // ServletUriComponentsBuilder.fromCurrentRequestUri keeps the scheme and host of the
        // request being handled, so this must run on a thread bound to a servlet request.
        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        builder.replacePath("/rest/projects/" + projectId + "/secrets/" + classificationId + "/");
		DatasetsUtil.setPort(headers, builder);
        String url = builder.build().toUriString();
        LoggerUtil.log.debug("Requesting dataset secret classification name from: {}", url);

        // Only 200 counts as success here; unlike getSecret, a missing classification is not told
        // apart from other failures.
        MicroClient.StatusValidation acceptableCodes = x -> (x == 200);
        ResponseEntity<String> resp;
        try {
	        resp = client.execute(url, acceptableCodes, String.class);
        } catch(Exception e) {
        // Not fatal: the caller just gets no name for this classification ID.
	        LoggerUtil.log.error("Unable to obtain classification name from the Secrets service. Error: {}", e.getMessage());
	        return null;
        }

        String responseJSON = resp.getBody();
        ObjectMapper mapper = new ObjectMapper();
        try {
			// The body is read as an ApiSecretsResource, and only its name is used.
			ApiSecretsResource responseObj = mapper.readValue(responseJSON, ApiSecretsResource.class);
			return responseObj.getName();
		} catch (Exception e) {
	        LoggerUtil.log.error("Unable to map classification name from the Secrets service. Error: {}", e.getMessage());
            return null;
		}
	}

    /**
     * Fetches the key stored for datasetId under a classification. A 200 response is parsed as an
     * ApiSecret and its value is returned, and a 404 becomes a SecretsException carrying "404 Not
     * Found". Any failure of the call itself or of parsing also throws SecretsException, so a
     * normal return always means a value was read.
     */
    public static synchronized  String getSecret(MultiValueMap<String, String> headers, String projectId, String datasetId, String classificationId) throws SecretsException {
        MicroClient client = new MicroClient(new RestTemplate(), headers, -1, null);
        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
        builder.replacePath("/rest/projects/" + projectId + "/secrets/" + classificationId + "/value/?key=" + datasetId);
		DatasetsUtil.setPort(headers, builder);
        String url = builder.build().toUriString();
        LoggerUtil.log.debug("Requesting dataset secret from: {}", url);

        // 404 is accepted so that a missing secret reaches the NOT_FOUND branch below and gets its
        // own recognisable exception. writeSecret depends on this to tell an absent key from a
        // real error.
        MicroClient.StatusValidation acceptableCodes = x -> (x == 200 || x == 404);
        ResponseEntity<String> secretsResp = null;
        try {
	        secretsResp = client.execute(url, acceptableCodes, String.class);
        } catch(Exception e) {
        	throw new SecretsException(url, e.getMessage(), "Unable to obtain secret from the Secrets service.");
        }

        if (secretsResp.getStatusCode().equals(HttpStatus.OK)) {
	        String responseJSON = secretsResp.getBody();
			ApiSecret apiSecret;
	        ObjectMapper mapper = new ObjectMapper();
	        try {
		        apiSecret = mapper.readValue(responseJSON, ApiSecret.class);
			} catch (IOException e) {
		        LoggerUtil.log.error("Unexpected content in Secrets response: {}", secretsResp);
				throw new SecretsException(url, e.getMessage(), "Unable to map Secrets response.");
			}
	        return apiSecret.getValue();
        } 
        else if (secretsResp.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
        	// writeSecret matches "404" in the message of this exception, so changing this text
        	// changes how that method behaves.
        	throw new SecretsException(url, "404 Not Found", "404 Not Found");
        }
        else {
        // This should never happen since we check just above for the acceptable codes, of which 200 or 404 are the only ones in there.
        	throw new SecretsException(url, "Unexpected response code.", "Unable to obtain secret from the Secrets service.");
        }
	}

	/**
	 * Moves or replaces a dataset's key. First it reads the existing key under
	 * oldClassificationId. It keeps that key when newKey is null, and otherwise uses newKey. Next
	 * it checks the new key against dsm, writes the chosen key under newClassificationId and
	 * deletes the entry under the old classification when needed. The steps are not atomic: if the
	 * delete fails, the new entry has already been written.
	 */
	public static synchronized void writeSecret(MultiValueMap<String, String> headers, String projectId, String datasetId, String oldClassificationId, String newClassificationId, String newKey, DataSetMetadata dsm) throws SecretsException {
		String keyToWrite;
		try {
			// This nested call takes the class lock that this thread already holds, which Java
			// allows because monitors are reentrant.
			String existingKey = getSecret(headers, projectId, datasetId, oldClassificationId);
			if (newKey == null) { // key not modified; use existing
				keyToWrite = existingKey;
			} else { // key has been modified, use the new one
				keyToWrite = newKey;
			}		
		} catch(Exception e) {
			// existing key not found, if we also don't have a new key we can't do anything
			if (e.getMessage().contains("404") && newKey != null) {	
				keyToWrite = newKey;
			} else {
				// A missing old key with no newKey leaves nothing to write, so the exception is
				// rethrown, along with any failure that is not a 404.
				throw e;
			}
		}

		// Allow nulls and "" to be set which just means they want no encryption for this dataset
		if (newKey != null && !newKey.equals("") && !dsm.isValidId(newKey)) {
	        // Null and "" skip validation. Any other new key must pass dsm.isValidId, or the write
	        // is refused before any request is made.
	        throw new InvalidEncryptionKeyException(projectId, datasetId);
		}

		// write the key under the new classification
        if (!newClassificationId.equals("") && !keyToWrite.equals("")) {
	        // The write is skipped when either the target classification or the key is "".
	        // newClassificationId must not be null, because equals is called on it.
	        MicroClient client = new MicroClient(new RestTemplate(new HttpComponentsClientHttpRequestFactory()), headers, -1, null);
	        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
	        builder.replacePath("/rest/projects/" + projectId + "/secrets/" + newClassificationId + "/");
			DatasetsUtil.setPort(headers, builder);
	        String url = builder.build().toUriString();
	        LoggerUtil.log.debug("Sending dataset secret write request to: {}", url);

	        MicroClient.StatusValidation acceptableCodes = x -> (x == 200);
	        JsonStringEncoder encoder = JsonStringEncoder.getInstance();
	        // quoteAsString escapes quotes, backslashes and control characters, so the hand-built
	        // JSON stays well formed whatever the id or key contain.
	        String escapedId = new String(encoder.quoteAsString(String.valueOf(datasetId)));
	        String escapedKey = new String(encoder.quoteAsString(keyToWrite));
	        // For datasetId "d1" and key "k", this gives
	        // {"secrets":{"d1":{"key":"d1","value":"k"}}}.
	        String body = "{\"secrets\":{\"" + escapedId + "\":{\"key\":\"" + escapedId + "\",\"value\":\"" + escapedKey + "\"}}}";
	        try {
				client.execute(url, body, acceptableCodes, ApiSecretsResource.class); // The body returned isn't important, if no error is thrown it worked
	        } catch (Exception e) {
	        	throw new SecretsException(url, e.getMessage(), "Unable to write dataset secret.");
			}
        }
        // old classification may be different from the new classification, or the key may have been cleared; delete the old one
        if (oldClassificationId != null && (!StringUtils.equals(oldClassificationId, newClassificationId) || (keyToWrite.equals("") && !oldClassificationId.equals("")))) {
	        // The old entry is removed when the classification changed or the key was cleared. For
	        // example, with old "A", new "B" and a null newKey, the existing key is copied to B
	        // and then removed from A. With old "A", new "A" and newKey "", nothing is written and
	        // A's entry is removed.
	        MicroClient client = new MicroClient(new RestTemplate(new HttpComponentsClientHttpRequestFactory()), headers, -1, null);
	        ServletUriComponentsBuilder builder = ServletUriComponentsBuilder.fromCurrentRequestUri();
	        builder.replacePath("/rest/projects/" + projectId + "/secrets/" + oldClassificationId + "/");
			DatasetsUtil.setPort(headers, builder);
	        String url = builder.build().toUriString();	
	        LoggerUtil.log.debug("Removing old dataset secret, sending request to: {}", url);

	        MicroClient.StatusValidation acceptableCodes = x -> (x == 200);
	        String escapedId = new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(datasetId)));
	        // For datasetId "d1" the body is {"secrets":{"d1":null}}. Only the entry for this
	        // dataset is sent as null; other entries under the classification are not mentioned.
	        String body = "{\"secrets\":{\"" + escapedId + "\":null}}"; // setting key to null will delete it
	        try {
				client.execute(url, body, acceptableCodes, ApiSecretsResource.class); // The body returned isn't important, if no error is thrown it worked
			} catch (Exception e) {
	        	throw new SecretsException(url, e.getMessage(), "Unable to remove existing dataset secret.");
			}
		}
    }
}

/*
 * Reads and writes dataset encryption keys held by the external secrets service, through the
 * SecretManagement Feign client, keyed by project, classification and dataset id. Every public
 * method is synchronized on the service instance, so the read, write and delete inside writeSecret
 * never interleave with another call to this service. Feign failures turn into null for
 * classification names and into SecretsException for secrets.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.service.errors.InvalidEncryptionKeyException;
import com.hcl.products.onetest.datasets.service.errors.SecretsException;
import com.hcl.products.onetest.gateway.client.SecretManagement;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecret;
import com.hcl.products.onetest.gateway.web.api.model.UpdateSecretsResource;

import feign.FeignException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SecretService {

    @Autowired
    private SecretManagement secretManagement;

    private static final Logger LOGGER = LoggerFactory.getLogger(SecretService.class);

    public synchronized String getClassificationName(String projectId, String classificationId) {
        try {
            // Returns the classification's name, or null when the secrets service call fails, so
            // callers must handle a missing name.
            return secretManagement.getSecretsMetadata(projectId, classificationId).getName();
        } catch (FeignException e) {
            LOGGER.error("Unable to obtain classification name from the Secrets service. Error: {}", e.getMessage());
            return null;
        }
    }

    public synchronized String getSecret(String projectId, String datasetId, String classificationId) {
        try {
            return secretManagement.getSecretValue(projectId, classificationId, datasetId).getValue();
        } catch (FeignException e) {
            // A 404 gets its own message so that writeSecret can tell a missing secret apart from
            // other failures.
            if (e.status() == 404) {
                throw new SecretsException(e.request().url(), "404 Not Found", "404 Not Found");
            } else {
                throw new SecretsException(e.request().url(),
                        "Unexpected response code: " + e.status(),
                        "Unable to obtain secret from the Secrets service.");
            }
        }

    }

    /**
     * When newKey is null, the existing key is kept and moved to the new classification. The old
     * secret is deleted whenever the classification id changes or the key is cleared.
     */
    public synchronized void writeSecret(String projectId, String datasetId, String oldClassificationId, String newClassificationId, String newKey, DataSetMetadata dsm) {
        String keyToWrite;

        try {
            // Looks up the key stored under the old classification; a null newKey means that
            // stored key is kept.
            String existingKey = getSecret( projectId,  datasetId,  oldClassificationId);
            if (newKey == null)
                keyToWrite = existingKey;
            else
                keyToWrite = newKey;
        } catch (SecretsException e) {
            // A missing secret is accepted only when a new key is supplied. With no new key there
            // is nothing to write, so the error propagates.
            if (e.getMessage().contains("404") && newKey != null) {
                keyToWrite = newKey;
            } else
                throw e;
        }

        // An empty new key means the key is being cleared, so validation is skipped.
        if (newKey != null && !newKey.equals("") && !dsm.isValidId(newKey)) {
            throw new InvalidEncryptionKeyException(projectId, datasetId);
        }

        // Nothing is written when either the target classification or the key is empty.
        if (!newClassificationId.equals("") && !keyToWrite.equals("")) {
            UpdateSecretsResource secretsUpdate = new UpdateSecretsResource()
                    .putSecretsItem(datasetId, new UpdateSecret().value(keyToWrite));

            try {
                secretManagement.updateSecretsMetadata(projectId, newClassificationId, secretsUpdate);
            } catch (FeignException e) {
                throw new SecretsException(e.request().url(), e.getMessage(), "Unable to write dataset secret.");
            }
        }

        //also remove the old secret, or the secret of a cleared key
        if (oldClassificationId != null && (!StringUtils.equals(oldClassificationId, newClassificationId) || (keyToWrite.equals("") && !oldClassificationId.equals("")))) {
            // Removal is done by storing a null value for the dataset. For example, moving from
            // classification A to B writes the key under B first and then clears it under A, while
            // keeping A with an empty key only clears it under A.
            UpdateSecretsResource secretsUpdate = new UpdateSecretsResource().putSecretsItem(datasetId, null);
            try {
                secretManagement.updateSecretsMetadata(projectId, oldClassificationId, secretsUpdate);
            } catch (FeignException e) {
                throw new SecretsException(e.request().url(), e.getMessage(), "Unable to remove existing dataset secret.");
            }
        }
    }
}

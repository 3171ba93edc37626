/*
 * Declares per-project lookups of classification names and secrets, and the writing of a secret
 * onto an asset on a given branch.
 */
package com.hcl.products.onetest.datasets.service.sources;

public interface ISecretService {

    String getClassificationName(String projectId, String repoId);

    String getSecret(String projectId, String name, String value, boolean decrypt);

    void writeSecret(String projectId, String repoId, String assetId, String branch, String secret, boolean create);

}

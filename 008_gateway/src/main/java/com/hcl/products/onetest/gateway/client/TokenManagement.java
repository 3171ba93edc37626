/*
 * Calls the "token" service at /rest/tokens/. A form-encoded POST returns a TokenResponse, and a
 * DELETE to the same path removes offline access. The default method builds the single-field form
 * for a refresh, so callers need not know the parameter name.
 */
package com.hcl.products.onetest.gateway.client;

import static org.springframework.http.MediaType.APPLICATION_FORM_URLENCODED_VALUE;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.hcl.products.onetest.gateway.web.api.model.TokenResponse;

import java.util.HashMap;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "token")
public interface TokenManagement {

    /**
     * More specific form to be filled in by consumer
     */
    @PostMapping(value = "/rest/tokens/",produces= APPLICATION_JSON_VALUE,consumes= APPLICATION_FORM_URLENCODED_VALUE)
    TokenResponse accessTokenRequestRaw(@RequestBody(required = false) Map<String, ?> parameters);

    /**
     * Refresh with token
     */
    default TokenResponse accessTokenRequest(String refreshToken) {
        // Each map entry becomes one field of the form-urlencoded body that accessTokenRequestRaw
        // declares it consumes.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("refresh_token", refreshToken);
        // For example, a refresh token "r1" is posted as the form body refresh_token=r1.
        return accessTokenRequestRaw(parameters);
    }
    /**
     * Sends no body or parameters. The only per-call data is headers, such as the Authorization
     * header added by the gateway's OAuth2 request interceptor when that bean is active.
     */
    @DeleteMapping(value = "/rest/tokens/")
    void deleteOfflineAccess();
}

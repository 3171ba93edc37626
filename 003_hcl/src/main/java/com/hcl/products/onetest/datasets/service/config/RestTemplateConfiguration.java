/*
 * Outside the test profile, provides the RestTemplate bean as an OAuth2RestTemplate. It obtains
 * tokens for the configured protected resource, keeps them in the shared client context and sends
 * them with each request. Apache HttpComponents is plugged in as the HTTP request factory.
 */
package com.hcl.products.onetest.datasets.service.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.security.oauth2.client.OAuth2ClientContext;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableOAuth2Client;
import org.springframework.web.client.RestTemplate;

/**
 * Under the test profile this whole class is skipped, so tests that inject a RestTemplate need one
 * from elsewhere.
 */
@Profile("!test")
@Configuration
@EnableOAuth2Client
public class RestTemplateConfiguration {
    
    @Bean
    public RestTemplate restTemplateOAuth2(OAuth2ClientContext oauth2ClientContext, OAuth2ProtectedResourceDetails details) {
       OAuth2RestTemplate restTemplate = new OAuth2RestTemplate(details, oauth2ClientContext);
       restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
       return restTemplate;
    }
}

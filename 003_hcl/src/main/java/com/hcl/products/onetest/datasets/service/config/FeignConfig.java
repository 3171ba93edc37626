/*
 * Supplies a Feign request interceptor that adds a bearer token from the shared OAuth2 client
 * context and an XMLHttpRequest marker header to every outgoing Feign call.
 */
package com.hcl.products.onetest.datasets.service.config;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.OAuth2ClientContext;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

/**
 * Configuration for the Feign client, adding authorization headers to outgoing requests.
 */
@Configuration
public class FeignConfig {
  @Autowired
  private OAuth2ClientContext clientContext;

  /**
   * ConditionalOnMissingBean means any other AuthInterceptor bean in the context takes the place
   * of this one.
   */
  @Bean
  @ConditionalOnMissingBean
  AuthInterceptor authFeign() {
    return new AuthInterceptor();
  }

  class AuthInterceptor implements RequestInterceptor {

     /**
      * The token is read again on every request, so each call carries whatever token the client
      * context holds at that moment rather than one captured at startup.
      */
     public void apply(RequestTemplate template) {
         String accessToken = null;
         if (clientContext != null) {
           OAuth2AccessToken oauth2AccessToken = clientContext.getAccessToken();
           if (oauth2AccessToken != null) {
             accessToken = oauth2AccessToken.getValue();
           }
         }

         template.header("Authorization", "Bearer " + accessToken);
         template.header("X-Requested-With", "XMLHttpRequest");
     }
  }
}

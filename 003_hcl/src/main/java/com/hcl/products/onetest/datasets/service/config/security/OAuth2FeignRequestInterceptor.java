/*
 * Feign request interceptor, active only under the oauth2 profile, that puts a Bearer
 * Authorization header on outgoing calls. A token from FeignOperation.get() wins. Otherwise the
 * token comes from the ITokenContext bean defined here, which reads a per-thread token set by
 * callers and falls back to the JWT of the current Spring Security authentication. Only this
 * fallback path also adds the XMLHttpRequest and XSRF headers. When neither source yields a token,
 * the request is left unchanged.
 */
package com.hcl.products.onetest.datasets.service.config.security;

import com.fasterxml.uuid.Generators;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Profile;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.stereotype.Component;

@Component
@Profile("oauth2")
public class OAuth2FeignRequestInterceptor implements RequestInterceptor {

  private static final Logger LOGGER = LoggerFactory.getLogger(OAuth2FeignRequestInterceptor.class);

  private static final String BEARER = "Bearer";
  private static final String AUTHORIZATION = "Authorization";

  private ITokenContext tokenContext;

  public OAuth2FeignRequestInterceptor(ITokenContext tokenContext) {

    this.tokenContext = tokenContext;
  }

  @Override
  public void apply(RequestTemplate requestTemplate) {

    TokenHandler tokenHandler = FeignOperation.get();
    if (tokenHandler != null) {
      LOGGER.debug("Applying Bearer token from token security context");
      String accessToken = tokenHandler.getAccessToken();
      // Passing no values removes any Authorization header already on the template, so the next
      // line replaces it instead of adding a second value.
      requestTemplate.header(AUTHORIZATION, new String[0]);
      requestTemplate.header(AUTHORIZATION, new String[] {String.format("%s %s", BEARER, accessToken)});
    } else {
      // The cast assumes any token stored through setAccessToken is a String.
      String accessToken = (String) tokenContext.getAccessToken();
      if (accessToken != null) {
        requestTemplate.header(AUTHORIZATION, new String[0]);
        requestTemplate.header(AUTHORIZATION, new String[] {String.format("%s %s", BEARER, accessToken)});

        // One random UUID goes into both the XSRF-TOKEN cookie and the X-XSRF-TOKEN header, so the
        // two values match.
        UUID id = Generators.randomBasedGenerator().generate();
        requestTemplate.header("X-Requested-With", new String[] {"XMLHttpRequest"});
        requestTemplate.header("Cookie", new String[] {"XSRF-TOKEN=" + id.toString()});
        requestTemplate.header("X-XSRF-TOKEN", new String[] {id.toString()});
      }
    }
  }

  @Bean
  public static ITokenContext oauth2Provider() {
    return new ITokenContext() {

      private final ThreadLocal<Object> accessToken = new ThreadLocal<>();

      @Override
      public void setAccessToken(Object token) {
        // Null clears this thread's slot instead of storing null, so a later read falls back to
        // the security context.
        if (token != null) {
          this.accessToken.set(token);
        } else {
          this.accessToken.remove();
        }
      }

      @Override
      public Object getAccessToken() {
        Object token = this.accessToken.get();
        if (token == null) {
          token = OAuth2FeignRequestInterceptor.getCurrentRequestToken();
        }
        return token;
      }
    };
  }

  private static String getCurrentRequestToken() {

    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    // Any other authentication type, or no authentication, yields null.
    if (authentication instanceof JwtAuthenticationToken) {
      Jwt token = (Jwt) ((JwtAuthenticationToken) authentication).getToken();
      LOGGER.debug("Successfully determined current token {}", token);
      return token.getTokenValue();
    }

    return null;
  }
}

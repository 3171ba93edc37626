/*
 * Holds one reusable HTTP security setup for a stateless JWT resource server. A configuration
 * class implements this interface and calls configureSecurity with its HttpSecurity.
 */
package com.hcl.products.onetest.gateway.client.configuration;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;

public interface OAuth2Configurer {
    /**
     * CSRF protection and frame options are disabled. Spring Security never creates a session
     * itself. Bearer JWTs are validated as a resource server. Only the health and info endpoints
     * are public.
     */
    default void configureSecurity(HttpSecurity http) throws Exception {
        // The permitAll matchers must come before anyRequest, because Spring Security rejects
        // matchers configured after anyRequest. Every path not listed here requires
        // authentication.
        http.csrf().disable()
                .exceptionHandling()
                .and()
                .headers()
                .frameOptions()
                .disable()
                .and()
                /*
                 * JWT
                 */
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.NEVER)
                .and()
                .oauth2ResourceServer()
                .jwt()
                .and()
                .and()
                .authorizeRequests()
                .antMatchers("/management/health")
                .permitAll()
                .antMatchers("/management/info")
                .permitAll()
                .anyRequest()
                .authenticated();
    }
}

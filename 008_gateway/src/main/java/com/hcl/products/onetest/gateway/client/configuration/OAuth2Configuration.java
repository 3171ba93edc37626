/*
 * When the security property is "true", registers a web security configuration that loads the JWT
 * properties file named in @PropertySource. It then applies the shared rules from
 * OAuth2Configurer, so the HTTP security setup lives in one default method that other
 * configurations can reuse.
 */
package com.hcl.products.onetest.gateway.client.configuration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

@EnableWebSecurity
@Configuration
@PropertySource("keycloak-jwt.properties")
@ConditionalOnProperty(prefix = "com.hcl.products.onetest.gateway.auto-configure-clients", name = "security", matchIfMissing = false, havingValue = "true")
public class OAuth2Configuration extends WebSecurityConfigurerAdapter implements OAuth2Configurer {
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // Delegates entirely to the interface's default method. Any change to the rules belongs
        // there, where every implementer picks it up.
        configureSecurity(http);
    }
}

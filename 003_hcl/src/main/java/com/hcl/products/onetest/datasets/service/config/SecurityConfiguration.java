/*
 * Sets up HTTP security for the OAuth2 resource server and enables method-level security. Access
 * rules can then sit in PreAuthorize, PostAuthorize and Secured annotations on methods, while the
 * URL layer lets every request through.
 */
package com.hcl.products.onetest.datasets.service.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.web.context.request.RequestContextListener;

/**
 * Resource server security configuration: CSRF and frame options disabled,
 * no session creation, and all request paths permitted.
 */
@Configuration
@EnableWebSecurity
@EnableResourceServer
@EnableGlobalMethodSecurity(prePostEnabled = true, securedEnabled = true)
public class SecurityConfiguration extends ResourceServerConfigurerAdapter {

  @Override
  public void configure(HttpSecurity http) throws Exception {
		http
			.csrf().disable()
			.headers()
				.frameOptions().disable()
				.and()
			.sessionManagement()
				.sessionCreationPolicy(SessionCreationPolicy.NEVER)
				.and()
			.authorizeRequests()
				.antMatchers("/**").permitAll()
		;
  }


  /**
   * Registering RequestContextListener binds each request's attributes to the thread serving it,
   * which RequestContextHolder and request-scoped beans rely on.
   */
  @Bean
  public RequestContextListener requestContextListener(){
    return new RequestContextListener();
  }
}

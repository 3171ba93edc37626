/*
 * Imports the datasets client auto-configuration and UtilityClient into the Spring context only
 * when the "ds-client" profile is active; otherwise neither is imported.
 */
package com.hcl.products.onetest.datasets.service.config;

import com.hcl.onetest.datasets.client.config.DatasetsClientAutoConfiguration;
import com.hcl.onetest.datasets.client.mappings.UtilityClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

@Profile("ds-client")
@Import({DatasetsClientAutoConfiguration.class, UtilityClient.class})
@Configuration
public class DatasetsClientConfiguration {
}

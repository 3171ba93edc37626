/*
 * Builds the SpringLiquibase bean that applies schema changes from the master changelog on the
 * classpath to the application DataSource. Contexts, default schema, the drop-first flag and
 * changelog parameters come from Spring Boot's Liquibase properties. Whether it runs depends on
 * the active profiles and then on the enabled property.
 */
package com.hcl.products.onetest.datasets.service.config;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;

@Configuration
@EnableConfigurationProperties(LiquibaseProperties.class)
public class LiquibaseConfiguration {
  private final Logger log = LoggerFactory.getLogger(LiquibaseConfiguration.class);
  private final Environment env;

  public LiquibaseConfiguration(Environment env) {
    this.env = env;
  }

  @Bean
  public SpringLiquibase liquibase(DataSource dataSource, LiquibaseProperties liquibaseProperties) {
    SpringLiquibase liquibase = new SpringLiquibase();
    liquibase.setDataSource(dataSource);
    // The changelog location is fixed in code; only the settings copied below come from the
    // properties.
    liquibase.setChangeLog("classpath:config/liquibase/master.xml");
    liquibase.setContexts(liquibaseProperties.getContexts());
    liquibase.setDefaultSchema(liquibaseProperties.getDefaultSchema());
    liquibase.setDropFirst(liquibaseProperties.isDropFirst());
    liquibase.setChangeLogParameters(liquibaseProperties.getParameters());
    // An active no-liquibase profile overrides the enabled property, so the run is skipped even
    // when enabled is true; without that profile the enabled flag decides.
    if (env.acceptsProfiles(Profiles.of("no-liquibase"))) {
      liquibase.setShouldRun(false);
    } else {
      liquibase.setShouldRun(liquibaseProperties.isEnabled());
      log.debug("Configuring Liquibase");
    }
    return liquibase;
  }

}

/*
 * Spring configuration that, unless the no-datagen profile is active, scans components, JPA
 * repositories and JPA entities in this service package and in com.hcl.onetest.datagen, so both
 * packages' beans and tables join one application context.
 */
package com.hcl.products.onetest.datasets.service;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@Profile("!no-datagen")
@ComponentScan({"com.hcl.products.onetest.datasets.service", "com.hcl.onetest.datagen"})
@EnableJpaRepositories({"com.hcl.products.onetest.datasets.service", "com.hcl.onetest.datagen"})
@EntityScan({"com.hcl.products.onetest.datasets.service", "com.hcl.onetest.datagen"})
class DataGenConfig {}

package com.hcl.products.onetest.tam.client;

import feign.Logger;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Feign auto-configuration for this API.
 */
@ConditionalOnProperty(value = "com.hcl.products.onetest.tam.auto-configure-clients", matchIfMissing = true)
@EnableFeignClients(basePackages = {"com.hcl.products.onetest.tam.client"})
@Configuration
public class TamClientAutoConfiguration {

    /**
     * Set feign to log everything
     *
     * @return the full logger level
     */
    @Bean
    Logger.Level feignLoggerLevel() {
        // FULL logs headers and bodies of requests and responses, including uploaded content. It
        // takes effect only where the Feign client logger is enabled at debug level.
        return Logger.Level.FULL;
    }
}

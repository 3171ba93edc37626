/*
 * Binds the cloud event channels and exposes a SendEventsService bean only when the
 * auto-configure-event-stream enable property is exactly true; if the property is absent, the
 * whole configuration is skipped.
 */
package com.hcl.products.onetest.gateway.stream.configuration;

import com.hcl.products.onetest.gateway.stream.IEventsStreams;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableBinding(IEventsStreams.class)
@ConditionalOnProperty(prefix = "com.hcl.products.onetest.gateway-client.auto-configure-event-stream", name="enable", matchIfMissing=false, havingValue="true")
public class CloudEventConfiguration implements WebMvcConfigurer {

    /**
     * The service's eventsStreams field is filled by autowiring after construction, which relies
     * on EnableBinding above registering the IEventsStreams bean.
     */
    @Bean
    public SendEventsService sendEventService(){
        return new SendEventsService();
    }
}

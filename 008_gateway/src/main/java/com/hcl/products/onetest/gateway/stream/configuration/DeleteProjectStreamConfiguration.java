package com.hcl.products.onetest.gateway.stream.configuration;

import com.hcl.products.onetest.gateway.stream.IProjectDeleteStreams;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.context.annotation.Configuration;

/**
 * Binds the input channel {@link IDeleteProjectListener} declares, under that interface's enable
 * property. Spring cannot take the interface itself as configuration (it would have to make a bean
 * of an interface), so the application's implementation of the listener gets its channel from here.
 */
@Configuration(proxyBeanMethods = false)
@EnableBinding(IProjectDeleteStreams.class)
@ConditionalOnProperty(prefix = "com.hcl.products.onetest.gateway-client.auto-configure-delete-project-stream-listener", name="enable", matchIfMissing=false, havingValue="true")
public class DeleteProjectStreamConfiguration {
}

package com.hcl.products.onetest.tam.client.stream;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.context.annotation.Configuration;

/**
 * Binds the input channel of each listener interface under that interface's enable property, as
 * the interface declares. Spring cannot take the interfaces themselves as configuration (it would
 * have to make a bean of an interface), so the application's implementation of a listener gets
 * its channel from here.
 */
@Configuration(proxyBeanMethods = false)
public class TamStreamListenersAutoConfiguration {

	/** The binding {@link IAssetsUpdateListener} declares. */
	@Configuration(proxyBeanMethods = false)
	@EnableBinding(IAssetsUpdateStream.class)
	@ConditionalOnProperty(prefix="com.hcl.products.onetest.tam-client.auto-configure-assets-update-stream-listener", name="enable", matchIfMissing=false, havingValue="true")
	static class AssetsUpdateBinding {
	}

	/** The binding {@link IRepositoryDeleteListener} declares. */
	@Configuration(proxyBeanMethods = false)
	@EnableBinding(IRepositoryDeleteStreams.class)
	@ConditionalOnProperty(prefix="com.hcl.products.onetest.tam-client.auto-configure-repository-delete-stream-listener", name="enable", matchIfMissing=false, havingValue="true")
	static class RepositoryDeleteBinding {
	}

	/** The binding {@link IWorkbenchUpdateListener} declares. */
	@Configuration(proxyBeanMethods = false)
	@EnableBinding(IWorkbenchUpdateStream.class)
	@ConditionalOnProperty(prefix = "com.hcl.products.onetest.tam-client.auto-configure-workbench-update-stream-listener", name = "enable", matchIfMissing = false, havingValue = "true")
	static class WorkbenchUpdateBinding {
	}
}

/*
 * Declares the workbench-update-in input channel that IWorkbenchUpdateListener binds and consumes.
 */
package com.hcl.products.onetest.tam.client.stream;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.messaging.SubscribableChannel;

public interface IWorkbenchUpdateStream {

	@Input("workbench-update-in")
	SubscribableChannel inboundWorkbenchUpdate();

}

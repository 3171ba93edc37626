/*
 * Records Kafka topics for a monitor by adding Camel consumer routes that pass each received
 * message to a listener as a KafkaMonitoringEvent. startRecording merges the PublishTopic,
 * SubscribeTopic and Topic settings into one ';'-separated list and adds one route per entry. It
 * keeps the route IDs in a static map keyed by monitor ID, and stopRecording uses that map to stop
 * and remove them. A second start for a monitor ID already in the map adds nothing, so stop must
 * come first.
 */
package com.hcl.products.test.it.kafka.recording;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.EventControllers;
import com.talnoro.eventmonitor.MonitorEventListener;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.kafka.KafkaA3MessageBuilder;
import com.hcl.products.test.it.kafka.KafkaCamelConnectionHelper;
import com.hcl.products.test.it.kafka.KafkaCamelURIHelper;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.Route;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.engine.AbstractCamelContext;

public class KafkaRecorder {

	private final static Logger log = Logger.getLogger(KafkaRecorder.class.getName());
	/**
	 * Static, so routes started through one instance can be stopped through any other; it is a
	 * plain HashMap.
	 */
	private static Map<String, ArrayList<String>> routeMap = new HashMap<>();


	/**
	 * Start the recording
	 *
	 * @param monitorId
	 * @param configuration
	 * @param transportConfiguration
	 * @param monitorEventListener
	 * @param camelContext
	 * @throws Exception
	 */
	public void startRecording(final String monitorId , final Config configuration, Config transportConfiguration,
			final MonitorEventListener monitorEventListener, final KafkaCamelConnectionHelper camelContext) throws Exception {
		// topicsToRecord is a trimmed snapshot of the builder after each append. For example,
		// PublishTopic "a", SubscribeTopic "b" and Topic "c\nd" give "a;b;c;d".
		StringBuilder topicsToRecordbuilder = new StringBuilder();
		String topicsToRecord = null;
		if(!StringUtils.isBlankOrNull(configuration.getString("PublishTopic"))) {
			topicsToRecord = topicsToRecordbuilder.append(configuration.getString("PublishTopic")).toString().trim();
		}
		if(!StringUtils.isBlankOrNull(configuration.getString("SubscribeTopic"))) {
			if(!StringUtils.isBlankOrNull(topicsToRecordbuilder.toString())) {
				topicsToRecordbuilder.append(";");
			}
			topicsToRecord = topicsToRecordbuilder.append(configuration.getString("SubscribeTopic")).toString().trim();
		}
		if(!StringUtils.isBlankOrNull(configuration.getString("Topic"))) {
			// A ';' separator is added before the Topic setting when an earlier topic is present.
			if(!StringUtils.isBlankOrNull(topicsToRecordbuilder.toString())) {
				topicsToRecordbuilder.append(";");
			}
			topicsToRecord = topicsToRecordbuilder.append(configuration.getString("Topic")).toString().trim();
			// Topic may list one name per line; the replacement runs over the whole merged string,
			// turning line breaks into separators.
			if(topicsToRecord.contains("\n")) {
				topicsToRecord = topicsToRecord.replaceAll("\n", ";");
			}
		}
		// A leading separator, as from a Topic value of ";orders", is logged and rejected before
		// any route is added.
		if(topicsToRecord.indexOf(';')==0) {
			log.log(Level.INFO, GHMessages.KafkaRecordingStudioPageContibutionInvalidPattern);
			throw new GHException(GHMessages.KafkaRecordingStudioPageContibutionInvalidPattern);
		}
		// Each start gets a fresh consumer group such as "RITRecorder-m1-<millis>". With no
		// committed offsets, Kafka applies auto.offset.reset, which defaults here to latest, so
		// only messages arriving after the route starts are recorded.
		String groupId =  configuration.getString("GroupId", "RITRecorder") + "-" + monitorId + "-" + System.currentTimeMillis();
		final Boolean isPattern = configuration.getBoolean("isPattern", false);
		String autoOffsetReset = configuration.getString("auto.offset.reset", "latest");
        final KafkaCamelURIHelper uriHelper = new KafkaCamelURIHelper(transportConfiguration);
        if(routeMap.get(monitorId) == null) {
        	ArrayList<String> routeIdList = new ArrayList<String>();
	        for (final String topicOrPattern : topicsToRecord.split(";")) {
	        	// Route IDs take the form monitorId_topic, such as "m1_orders"; stopRecording
	        	// looks the routes up by these IDs.
	        	final String routeId = monitorId + "_" + topicOrPattern;
	        	routeIdList.add(routeId);
	            final String uriBase = uriHelper.forConsumer(topicOrPattern, groupId, autoOffsetReset, true);
	            // isPattern applies to every entry, so all names are treated as patterns or none
	            // are.
	            final String uri = uriBase + (isPattern ? "&topicIsPattern=true" : "");
	    		camelContext.getCamelContext().addRoutes(new RouteBuilder() {
	    			@Override
	    			public void configure() {
	    				from(uri).routeId(routeId)
	    				.process(exchange ->
	    				{
	    					// Each exchange is converted to an A3 message and delivered with
	    					// EventControllers.NONE under this monitor's ID.
	    					if(exchange.getIn() != null)
	    						{monitorEventListener.eventReceived(EventControllers.NONE, monitorId,
	    						KafkaMonitoringEvent.createKafkaMonitoringEvent(KafkaA3MessageBuilder.fromExchange(exchange)));}
	    				}).end();
	    			}
	    		});
	        }
	        routeMap.put(monitorId, routeIdList);
        }
	}

	/**
	 * The map entry is removed first, so a repeated call returns false. Routes are stopped only
	 * when a context is given and not suspended, and the result reports whether the monitor had an
	 * entry, not whether any route was removed.
	 */
	public final boolean stopRecording(String monitorId, KafkaCamelConnectionHelper camelContext) throws Exception{
		ArrayList<String> routeList = routeMap.remove(monitorId);
		if(camelContext != null && !camelContext.getCamelContext().isSuspended() && routeList != null) {
			for(String routeId : routeList) {
				Route monitoredRoute = camelContext.getCamelContext().getRoute(routeId);
				// A route missing from the context is skipped, so the remaining routes are still
				// stopped.
				if(monitoredRoute != null) {
					String monitoredRouteID = monitoredRoute.getId();
						((AbstractCamelContext) camelContext.getCamelContext()).stopRoute(monitoredRouteID);
						// The route is stopped before it is removed, and then its ID is also
						// removed as a service.
						camelContext.getCamelContext().removeRoute(monitoredRouteID);
						camelContext.getCamelContext().removeService(monitoredRouteID);
				}
			}
		}
		return (routeList != null)? true : false;
	}
}

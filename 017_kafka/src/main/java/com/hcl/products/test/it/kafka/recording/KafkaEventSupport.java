/*
 * Turns traffic recorded by the proxy into Kafka monitor events for a proxy-based event source.
 * createEvent decodes the TCP payload into A3 messages and wraps each one as a
 * KafkaMonitoringEvent. The other two methods declare TCP as the proxy type and report that eager
 * recording is supported.
 */
package com.hcl.products.test.it.kafka.recording;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.eventmonitor.UnmaskedMonitorEvent;
import com.talnoro.ghTester.recordingstudio.providers.VIEEventSupport;
import com.talnoro.utils.PairValue;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.hcl.products.test.it.kafka.KafkaA3MessageBuilder;

import java.util.ArrayList;
import java.util.List;

public class KafkaEventSupport implements VIEEventSupport {


	@Override
	public List<UnmaskedMonitorEvent> createEvent(String monitorId, String eventID, List<PairValue<String, String>> metaData,
			Proxy.RecordedEvent event) throws Exception {
		final List<UnmaskedMonitorEvent> events = new ArrayList<>();
		// Non-TCP events give an empty list; one TCP frame can decode to several messages, and
		// each becomes one event in decode order.
		if(event.hasTcpRecordedEvent()) {
			byte[] data = event.getTcpRecordedEvent().getData().toByteArray();
			List<A3Message> messageList = KafkaA3MessageBuilder.fromMessageFrame(data);
			messageList.forEach(a3Message -> {
				UnmaskedMonitorEvent unmaskedEvent = KafkaMonitoringEvent.createKafkaMonitoringEvent(a3Message);
				events.add(unmaskedEvent);
			});
		}
		return events;
	}

	@Override
	public Proxy.ProxyType getProxyType() {
		return Proxy.ProxyType.TCP;
	}

	@Override
	public boolean isEagerRecordingSupported() {
		return true;
	}
}

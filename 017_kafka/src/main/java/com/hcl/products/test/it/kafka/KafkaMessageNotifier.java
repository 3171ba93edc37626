/*
 * Keeps a map from transport listeners to the topic each listens on and passes Kafka messages or
 * transport events to them. Every access to the map is synchronized on it, and listeners run while
 * that lock is held, so a listener must not add or remove listeners inside onMessage, which would
 * change the map mid-iteration.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class KafkaMessageNotifier {

	/**
	 * One topic per listener; adding the same listener again replaces its topic.
	 */
	private final Map<TransportListener, String> listeners = new HashMap<TransportListener, String>();

	public String addMessageListener(final TransportListener listener, String topic) {
		synchronized (listeners) {
			listeners.put(listener, topic);
		}
		return topic;
	}

	public String removeMessageListener(final TransportListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	public void notifyKafkaMessage(final A3Message a3Msg, String transportID) throws GHException {
		final TransportEvent evt = new TransportEvent(this, a3Msg, transportID);

		synchronized (listeners) {
			Set<Entry<TransportListener, String>> l = listeners.entrySet();
			Iterator<Entry<TransportListener, String>> iterator = l.iterator();
			while (iterator.hasNext()) {
				Entry<TransportListener, String> entry = iterator.next();
				String topic = entry.getValue();
				// A sole listener with a non-empty topic gets every message without a header
				// check; otherwise its topic must equal the Topic header, e.g. with listeners on a
				// and b, a message headed b reaches only the b listener.
				if ((listeners.size() == 1 && !StringUtils.isEmptyOrNull(topic))
						|| topic.equals(a3Msg.getHeader().getChild("Topic").getValue().toString())) {
					entry.getKey().onMessage(evt);
				}
			}
		}
	}

	/**
	 * Notifies all registered listeners of a transport event.
	 *
	 * @param event The transport event object
	 */
	public void notifyEvent(final TransportEvent event) {
		// Topics are ignored here, so each registered listener receives the event.
		synchronized (listeners) {
			Iterator<TransportListener> iterator = listeners.keySet().iterator();
			while (iterator.hasNext()) {
				TransportListener listener = iterator.next();
				listener.onMessage(event);
			}
		}
	}
}

/*
 * Holds one Camel consumer template and one producer template for a Kafka transport. Each is
 * created lazily from the Camel context of the helper passed on the first request for it. Both
 * getters and stop are synchronized on this object, so each template is created at most once until
 * stop clears it. The mode is fixed at construction, and the transport reads it to decide queue
 * semantics.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.AbstractTransportContext;
import com.talnoro.a3.a3core.TransportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.ConsumerTemplate;
import org.apache.camel.ProducerTemplate;

/**
 * {@link TransportContext} for the Kafka transport; it holds the Camel
 * consumer and producer templates the transport uses.
 *
 */
public class KafkaTransportContext extends AbstractTransportContext {
	private static final Logger log = Logger.getLogger(KafkaTransportContext.class.getName());
	private final TransportContext.Mode _mode;
	private ConsumerTemplate _consumerTemplate = null;
	private ProducerTemplate _producerTemplate = null;

	/**
	 * Construct our context.
	 *
	 * @param mode
	 *            The mode this object should operate in.
	 */
	public KafkaTransportContext(final TransportContext.Mode mode) {
		_mode = mode;
	}

	public TransportContext.Mode getMode() {
		return _mode;
	}

	/**
	 * The consumer template is started once, right after it is created. Later calls return the
	 * cached template even if a different helper is passed.
	 */
	public synchronized ConsumerTemplate getConsumerTemplate(final KafkaCamelConnectionHelper camelContext) throws Exception {
		if (_consumerTemplate == null) {
			_consumerTemplate = camelContext.getCamelContext().createConsumerTemplate();
			_consumerTemplate.start();
		}
		return _consumerTemplate;
	}

	public synchronized ProducerTemplate getProducerTemplate(final KafkaCamelConnectionHelper camelContext) throws Exception {
		if (_producerTemplate == null) {
			_producerTemplate = camelContext.getCamelContext().createProducerTemplate();
		}
		return _producerTemplate;
	}

	@Override
    public boolean canOpen() {
		return false;
	}

	/**
	 * Each template is stopped in its own try, so a failing consumer still lets the producer stop.
	 * A template whose stop throws is not cleared.
	 */
	synchronized void stop() {
		try {
			if (_consumerTemplate != null) {
				_consumerTemplate.stop();
				_consumerTemplate = null;
			}
		} catch (final Exception e) {
			log.log(Level.WARNING, "Problem closing down consumer context.", e);
		}

		try {
			if (_producerTemplate != null) {
				_producerTemplate.stop();
				_producerTemplate = null;
			}
		} catch (final Exception e) {
			log.log(Level.WARNING, "Problem closing down producer context.", e);
		}
	}

	@Override
	public TransportContext createSpawnedContextFor(final A3Message message) {
		return this;
	}
}

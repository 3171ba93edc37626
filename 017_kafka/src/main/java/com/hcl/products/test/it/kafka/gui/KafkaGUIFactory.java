package com.hcl.products.test.it.kafka.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;

/**
 * A GUI factory deals with the design time configuration of a testing
 * project. This factory returns the panels that will be used when a Kafka
 * transport is to be configured and a Kafka message is to be sent or received.
 *
 */
public class KafkaGUIFactory extends A3GUIFactory {
	/**
	 * Template type ids this factory serves; the array itself is returned, so callers share it.
	 */
	private final static String[] SUPPORTED_TEMPLATES = new String[] {"kafka"};

    @Override
    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    public KafkaGUIFactory() {
    }

    @Override
    public A3GUIPane getTransportConfigPane(final TagSupport ts) {
        return new KafkaTransportConfigPane(ts);
    }

    @Override
    public A3GUIPane getProducerPane(final Transport t, final TagSupport ts) {
        return new KafkaProducerMessagingPane(ts);
    }

    @Override
    public A3GUIPane getConsumerPane(final Transport t, final TagSupport ts) {
        return new KafkaConsumerMessagingPane(ts);
    }

}

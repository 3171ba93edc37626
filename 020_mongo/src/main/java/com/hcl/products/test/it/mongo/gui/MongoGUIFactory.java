/*
 * Supplies the Swing panes for the "mongo" template type: one pane for transport configuration,
 * and a shared messaging pane for producers and consumers. The two messaging panes differ only in
 * the operations they offer, from MongoOperation.getProducers or getConsumers.
 */
package com.hcl.products.test.it.mongo.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;
import com.hcl.products.test.it.mongo.MongoOperation;

public class MongoGUIFactory extends A3GUIFactory {
    /**
     * This array is returned itself, not a copy, so every caller shares it.
     */
    private static final String[] SUPPORTED_TEMPLATES = { "mongo" }; //$NON-NLS-1$

    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    public A3GUIPane getTransportConfigPane(TagSupport ts) {
        return new MongoTransportConfigPane(ts);
    }

    public A3GUIPane getProducerPane(Transport t, TagSupport ts) {
        return new MongoMessagingPane(ts, MongoOperation.getProducers());
    }

    public A3GUIPane getConsumerPane(Transport t, TagSupport ts) {
        return new MongoMessagingPane(ts, MongoOperation.getConsumers());
    }
}

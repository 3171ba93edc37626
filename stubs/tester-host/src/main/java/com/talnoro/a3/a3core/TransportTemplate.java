// Stand-in for com.talnoro.a3.a3core.TransportTemplate of the desktop tester's API (a host program,
// not served): a kind of transport, which creates transports from a config and describes them.
// Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import java.util.Iterator;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.GHException;

public interface TransportTemplate {

    String EXTENSION_POINT_ID = "com.talnoro.a3.transportTemplates";

    enum Feature {
        CONSUMER, PRODUCER, PUBLISH_TO_DOCKER
    }

    String getName();

    String getIconURL();

    Iterator<String> getCompiledType();

    boolean isSupported(Feature feature);

    String getTransportSchema();

    Transport create(Config config) throws GHException;

    String getTransportDescription();

    String getPhysicalName();

    String getPhysicalNameNewText();

    String getLogicalName();

    String getLogicalNameNewText();

    String getLogicalTransportDescription();

    String getShortDescription(Config config);

    String getLongDescription(Config config);

    TransportSettings getSettings(Feature feature, Object settings, Transport transport);

    /** Sets up a subscriber's config from a publisher's message. */
    void mapPubToSub(MessageFieldNode publisher, Config subscriber);

    /** The same from a publisher's message fields (017_kafka); a template that maps none leaves the config. */
    default void mapPubToSub(Message publisher, Config subscriber) {
    }

    /** Sets up a monitor's config from a publisher's message fields. */
    default void mapPubToMonitor(Message publisher, Config monitor) {
    }

    /** Sets up a publisher's message fields from a subscriber's config. */
    default void mapSubToPub(Config subscriber, Message publisher) {
    }
}

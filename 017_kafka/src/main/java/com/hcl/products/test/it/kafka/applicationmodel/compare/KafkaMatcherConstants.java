/*
 * Holds the property keys that the Kafka matchers read from match criteria: host, port, SSL flag
 * and topic for physical resources and operations. It also holds the plain and SSL forwarding-type
 * names.
 */
package com.hcl.products.test.it.kafka.applicationmodel.compare;

/**
 * Constants related to the kafka plugin
 */
public class KafkaMatcherConstants {

    /**
     * Physical resource properties
     */
    public static final String PROPERTY_HOST       = "host";
    public static final String PROPERTY_PORT       = "port";
    public static final String PROPERTY_SENDER_COMP_ID = "senderCompID";
    public static final String PROPERTY_TARGET_COMP_ID = "targetCompID";
    public static final String PROPERTY_SSL= "ssl";
    /**
     * Resource properties
     */
    public static final String PROPERTY_TOPIC      = "topic";

    /**
     * Forwarding types
     */
    public static final String FORWARDINGTYPE_KAFKA  = "kafka";
    public static final String FORWARDINGTYPE_KAFKAS = "kafkas";

}

/*
 * Holds the property keys under which observed intercept data stores host, port, forwarding type,
 * connection properties and Kafka topic, plus two plain connection-property names. The renderer
 * and the modeller read the host, port, type and topic keys.
 */
package com.hcl.products.test.it.kafka.observation;

public class KafkaObservationConstants {

    public static final String PROPERTY_HOST = "http://jazz.net/ns/qm/rtcp/intercept/tcp#host";
    public static final String PROPERTY_PORT = "http://jazz.net/ns/qm/rtcp/intercept/tcp#port";
    public static final String PROPERTY_TYPE = "http://jazz.net/ns/qm/rtcp/intercept/tcp#type";
    public static final String PROPERTY_CONNECTION_PROPS   = "http://jazz.net/ns/qm/rtcp/intercept/tcp#connectionProperties";
    public static final String PROPERTY_TOPIC = "http://jazz.net/ns/qm/rtcp/intercept/tcp#kafkaTopic";
    public static final String CONNECTION_PROPERTY_SENDER_COMP_ID = "SenderCompID";
    public static final String CONNECTION_PROPERTY_TARGET_COMP_ID = "TargetCompID";
}

package com.hcl.products.test.it.kafka;

/**
 * How the transport authenticates to the brokers. The configuration stores a constant by its name;
 * toString() gives the SASL mechanism the Kafka client is set to.
 */
public enum KafkaAuthType {
    /**
     * The configuration stores the constant's name, so renaming a constant breaks saved
     * configurations; None keeps its mixed case for that reason.
     */
    None("None"),
    PLAIN("PLAIN"),
    SCRAMSHA256("SCRAM-SHA-256"),
    SCRAMSHA512("SCRAM-SHA-512"),
    OAUTHBEARER("OAUTHBEARER");

    private final String mechanism;

    KafkaAuthType(final String mechanism) {
        this.mechanism = mechanism;
    }

    @Override
    public String toString() {
        return mechanism;
    }
}

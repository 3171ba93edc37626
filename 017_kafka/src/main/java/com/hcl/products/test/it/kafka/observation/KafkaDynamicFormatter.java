package com.hcl.products.test.it.kafka.observation;

import com.talnoro.a3.a3core.AbstractMessageFormatter;

/**
 * Message formatter for observed Kafka traffic.
 */
public class KafkaDynamicFormatter extends AbstractMessageFormatter {
    /** The compiled type name, also used as the formatter ID. */
    public static final String KAFKA_COMPILE_TYPE = "com.hcl.products.test.it.kafka.observation";  //$NON-NLS-1$


    /**
     * The compiled type and the ID share one constant, so changing it changes both at once.
     */
    @Override
    public String getCompiledType() {
        return KAFKA_COMPILE_TYPE;
    }

    @Override
    public String getDescription() {
        return "KAFKA";
    }

    @Override
    public String getID() {
        return KAFKA_COMPILE_TYPE;
    }
}

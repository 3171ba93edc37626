package com.hcl.products.test.it.camel;

/**
 * This class contains the constants which represent keys in a config, plugin ids .. etc
 *
 */
@SuppressWarnings("nls")
public class CamelConstants {

    /**
     * Holds constants only and is never instantiated.
     */
    private CamelConstants() {
    }

    /**
     * This ID is used to find bundle resources. It differs from Activator.PLUGIN_ID.
     */
    public static final String PLUGIN_ID = "com.hcl.products.test.it.camel";

    /** plug-in message format */
    public static final String PLUGIN_MSG_FORMAT = "camel_msg";

    /** plug-in formatter id */
    public static final String PLUGIN_FORMATTER_ID = "camel_formatter";

    /** editable resource type */
    public static final String EDITABLE_RESOURCE_TYPE = "camel_transport";

    /**  plug-in transport name */
    public static final String PLUGIN_TRANSPORT_NAME = "camel";

    /** Name of the schema source */
    public static final String PLUGIN_SCHEMA_NAME = "CamelMessage";

    /** type of camel endpoint (producer or consumer) */
    public static final String TYPE = "type";

    /** client : constant used for the producer client */
    public static final String CLIENT = "client";

    /** key for a header of a Camel message (should be a Message) */
    public static final String CAMEL_HEADERS = "Headers";

    /** key for a parameter of the producer URI */
    public static final String CONFIG_PRODUCER_HOST = "prodHost";

    /** key for a parameter of the producer URI */
    public static final String CONFIG_PRODUCER_URI = "prodURI";

    /** key for a parameter of the producer URI */
    public static final String CONFIG_PRODUCER_PORT = "prodPort";

    /** key for a parameter of the consumer URI */
    public static final String CONFIG_CONSUMER_HOST = "consumerHost";

    /** key for a parameter of the consumer URI */
    public static final String CONFIG_CONSUMER_URI = "consumerURI";

    /** key for a parameter of the consumer URI */
    public static final String CONFIG_CONSUMER_PORT = "consumerPort";

    /** key for the authentication type parameter used in the message field */
    public static final String CONFIG_AUTH_TYPE = "Auth";

    /** key for a the user the message field */
    public static final String CONFIG_USER = "User";

    /** key for a the password the message field */
    public static final String CONFIG_PASS = "Pwd";

    /** key for a the parameters message field */
    public static final String CAMEL_PARAMETERS = "Parameters";

    /** key for the queue-based flag */
    public static final String IS_QUEUE_BASED = "isQueueBased";
 /** msg Type*/
    public static final String BYTE_ARRAY_MSG_TYPE = "camel.byte.array.message.type";
    /**
     * Message type IDs. The same strings are matched case-insensitively against the config and
     * header msgType value.
     */
    public static final String TEXT_MSG_TYPE = "camel.text.message.type";
}

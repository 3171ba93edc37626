/*
 * Holds the plugin's identifiers and config keys, plus helpers that read boolean and string fields
 * from messages. The A3Message overloads pass the message header to the same lookup logic as the
 * Message versions.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;

/**
 * Constants for the project
 */
public class RITKafkaConstants {
    public static final String PLUGIN_ID = "com.hcl.products.test.it.kafka";  //$NON-NLS-1$
    public static final String PLUGIN_MSG_FORMAT = "kafka_msg"; //$NON-NLS-1$
    public static final String PLUGIN_FORMATTER_ID = "kafka_formatter"; //$NON-NLS-1$
    public static final String EDITABLE_RESOURCE_TYPE = "kafka_transport"; //$NON-NLS-1$
    public static final String PLUGIN_TRANSPORT_NAME = "kafka"; //$NON-NLS-1$
    /**
     * These evaluate to "kafkaConn" and to the plugin id with a leading underscore.
     */
    public static final String KAFKA_CONNECTION_ID = PLUGIN_TRANSPORT_NAME + "Conn"; //$NON-NLS-1$
    public static final String PLUGIN_SCHEMA_NAME = "KafkaMessage"; //$NON-NLS-1$
    public static final String MONITORABLE_SOURCE_TYPE = "_" + PLUGIN_ID; //$NON-NLS-1$
    //Kafka config constants
    public static final String CONFIG_HOST = "Host";
    public static final String CONFIG_PORT = "Port";
    public static final String CONFIG_PROXY_HOST = "ProxyHost";
    public static final String CONFIG_PROXY_PORT = "ProxyPort";
    public static final String CONFIG_CLIENTID = "ClientId";
    public static final String CONFIG_AUTH_TYPE = "Auth";
    public static final String CONFIG_USER = "User";
    public static final String CONFIG_PASS = "Pwd";
    public static final String CONFIG_PRODUCER_URI = "ProducerURI";
    public static final String CONFIG_CONSUMER_URI = "ConsumerURI";
    public static final String KAFKA_CONFIG_STUB_PORT = "StubPort"; //$NON-NLS-1$
    public static final String KAFKA_CONFIG_STUB_MODE = "StubMode"; //$NON-NLS-1$
    public static final String CONFIG_OAUTHCLIENTID = "OAuthClientId";
    public static final String CONFIG_CLIENTSECRET = "ClientSecret";
    public static final String CONFIG_TOKENENDPOINT = "TokenEndPoint";
    public static final String CONFIG_TOPIC = "Topic";
    public static final String PARTITION_ID = "PartitionId";
    public static final String GROUPID = "GroupId";
    /**
     * The dotted Kafka consumer property name is used directly as a config key, and mapPubToSub
     * defaults it to "latest".
     */
    public static final String AUTO_OFFSET_RESET = "auto.offset.reset";
    public static final String OFFSET = "Offset";
    public static final String HEADERS = "Headers";
    public static String KAFKA_PARAMETERS = "Parameters";
    public static final String CONFIG_IS_PATTERN = "isPattern";

    public static final String API_KEY = "api_key";
    
    public static final String PUBLISH_TOPIC = "PublishTopic";
    public static final String SUBSCRIBE_TOPIC = "SubscribeTopic";
    
    //Kafka constant
    public static final String SASL_PLAINTEXT = "SASL_PLAINTEXT";
    public static final String TIMESTAMP = "TimeStamp";
    
    //Default
    public static final String DEFAULT_CLIENT_NAME = "API Tester";
    
    /**
     * Boolean.valueOf gives true only for the text "true" in any case, so any other non-null value
     * such as "yes" gives false, not the default.
     */
    public static Boolean getBooleanFieldValue(Message msg, String fieldName, Boolean defaultValue) {
    	Boolean val = null;
    	// Any exception from the lookup is swallowed and the default is returned.
    	try {
    		MessageField field = msg.get(fieldName);
    		if (field != null && field.getValue() != null) {
    			val = Boolean.valueOf(String.valueOf(field.getValue()));
    		}
    	} catch (Exception e) {
    		// ignore
    	}
    	return (val == null) ? defaultValue : val;
    }

    /**
     * Same as the Message version, except the field is looked up among the header's children.
     */
    public static Boolean getBooleanFieldValue(A3Message msg, String fieldName, Boolean defaultValue) {
        Boolean val = null;
        try {
            MessageField field = msg.getHeader().getChild(fieldName);
            if (field != null && field.getValue() != null) {
                val = Boolean.valueOf(String.valueOf(field.getValue()));
            }
        } catch (Exception e) {
            // ignore
        }
        return (val == null) ? defaultValue : val;
    }
    
    /**
     * When a Headers field exists, the value comes from inside it, and a missing field there gives
     * "". Without Headers, the field is read directly from the message.
     */
    public static String getStringFieldValue(Message msg, String fieldName) {
        String headerFieldValue = "";
        MessageField headersField = msg.getChild(HEADERS);
        if (headersField != null) {
            Message headerValue = headersField.getMessageValue();
            MessageField field = headerValue.getChild(fieldName);
            if (field != null) {
                // A present field with a null value gives null, not "".
                headerFieldValue = field.getValue() != null ? field.getValue().toString() : null;
                //Fall back to the field stored outside the headers
                if ("".equals(headerFieldValue)) {
                	MessageField oldField = msg.getChild(fieldName);
                	if (oldField != null) {
                		headerFieldValue = oldField.getValue() != null ? oldField.getValue().toString() : null;
                	}
                }
            }
        } else {
        	// With no Headers field, a missing field gives "" and a null value gives null.
        	MessageField field = msg.getChild(fieldName);
         	if (field != null) {
        		headerFieldValue = field.getValue() != null ? field.getValue().toString() : null;
        	}
        }
        return headerFieldValue;
    }

    /**
     * A message without a header gives "".
     */
    public static String getStringFieldValue(A3Message msg, String fieldName) {
        Message headers = msg.getHeader();
        if (headers != null) {
            return getStringFieldValue(headers, fieldName);
        } else {
            return "";
        }
    }
}

/*
 * Formatter for Kafka messages that also offers two static helpers between raw bytes and message
 * fields: one wraps bytes in a single byte-array field named value, the other reads a named
 * byte-array field back out, as forProducer does for the record key.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.util.logging.Logger;

public class KafkaFormatter extends AbstractMessageFormatter {

    final static Logger log = Logger.getLogger(KafkaFormatter.class.getName());
    /**
     * Shared instance; the class keeps no per-instance state.
     */
    public static final KafkaFormatter INSTANCE = new KafkaFormatter();

    public KafkaFormatter() {
    }

    @Override
    public String getCompiledType() {
        return "kafka_msg";
    }

    public String getDescription() {
        return GHMessages.KafkaFormatter_description;
    }

    public String getID() {
        return "kafka_formatter";
    }

    public static Message createMessageFromBytes(byte[] obj) {
        //Create a Message to add the input parameters
        DefaultMessage a3body = new DefaultMessage();
        MessageField fld = new MessageField();
        fld.setName("value");
        fld.setValue(obj, NativeTypes.BYTE_ARRAY.getType());
        a3body.add(fld);
        return a3body;
    }

    /**
     * Returns null when the field is missing and throws GHException when its type is not a byte
     * array.
     */
    public static byte[] getBytesFromMessageBody(com.talnoro.a3.a3core.Message body, String messageNode) throws GHException {
        MessageField messageField = body.get(messageNode);
        if (messageField == null) {
            return null;
        } else if (messageField.getType() != NativeTypes.BYTE_ARRAY.getType()) {
                throw new GHException(messageNode + "field must be of type ByteArray");
        } else if (messageField != null && (messageField == null || messageField.getValue() != null && !new String((byte[]) messageField.getValue()).trim().isEmpty())) {
            byte[] fldValue = (byte[]) messageField.getValue();
            return fldValue;
        } else {
            return new byte[0];
        }
    }
}

/*
 * Turns a received Camel exchange into an A3Message. The body is filled by the text or byte-array
 * converter, chosen by the message type. A header message is then built. It holds a "Headers"
 * child with one field per Camel header, plus a receive timestamp field.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;

import java.sql.Time;

import org.apache.camel.Exchange;

/**
 * This interface allows to build a {@link A3Message} from {@link Exchange} object.
 *
 */
public interface CamelA3MessageBuilder {


    /**
     * Builds an {@link A3Message} from {@link Exchange} object.
     * #msgType is used to distinguish the message type to call the relative message type converter.
     *
     * @param camelExchange
     * @param msgType
     * @return {@link A3Message}
     */
    public static A3Message fromExchange(Exchange camelExchange, String msgType) {
        // An empty message is created first, so a msgType matching neither constant still returns
        // a message with headers but no body set here.
        A3Message a3Message = new A3Message();
        // The constant is the receiver of equalsIgnoreCase, so case is ignored and a null msgType
        // simply matches neither branch.
        if (CamelConstants.TEXT_MSG_TYPE.equalsIgnoreCase(msgType)){
            a3Message = new CamelTextMessageConverter(a3Message).compileBody(camelExchange);
        } else if (CamelConstants.BYTE_ARRAY_MSG_TYPE.equalsIgnoreCase(msgType)) {
            a3Message = new CamelByteArrayMessageConverter(a3Message).compileBody(camelExchange);
        }
        DefaultMessage headers = new DefaultMessage();
        // The "Headers" child is added with no value and only filled after the loop below has
        // collected every header field.
        headers.addChildMessage(CamelConstants.CAMEL_HEADERS, null);
        DefaultMessage headerFields = new DefaultMessage();
        camelExchange.getIn().getHeaders().forEach((key, value) -> {
            MessageField headerFeld = new MessageField();
            headerFeld.setName(key);
            // Types are tested in this order. A value of any other type, such as a Boolean, still
            // gets a named field and is added, but setValue is never called on it.
            if (value instanceof byte[]) {
                headerFeld.setValue(value, NativeTypes.BYTE_ARRAY.getType());
            } else if (value instanceof String) {
                headerFeld.setValue(value, NativeTypes.STRING.getType());
            } else if (value instanceof Long) {
                headerFeld.setValue(value, NativeTypes.LONG.getType());
            } else if (value instanceof Integer) {
                headerFeld.setValue(value, NativeTypes.INT.getType());
            } else if (value instanceof Time) {
                headerFeld.setValue(value, NativeTypes.DATETIME.getType());
            }
            headerFields.add(headerFeld);
        });
        headers.getChild(CamelConstants.CAMEL_HEADERS).setValue(headerFields);
        MessageField htimestamp = new MessageField();
        htimestamp.setName("rcvdTimestamp");
        // The timestamp is the moment this message is built, not a time carried by the exchange.
        htimestamp.setValue(GHDate.createDateTime(), NativeTypes.DATETIME.getType());
        headers.add(htimestamp);
        a3Message.setHeader(headers);
        return a3Message;
    }

}

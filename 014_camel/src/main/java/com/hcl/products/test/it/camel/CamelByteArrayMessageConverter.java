package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;

import org.apache.camel.Exchange;

/**
 * This class allows to convert the body of {@link Exchange} object to bytes
 * and to set the converted value into the new {@link A3Message} as a {@link MessageField}.
 *
 */
public class CamelByteArrayMessageConverter {

    /**
     * The caller supplies this message, and compileBody replaces its body with a new one.
     */
    private A3Message a3Message;

    /**
     * @param a3Message A3Message
     * Constructor
     */
    public CamelByteArrayMessageConverter(A3Message a3Message) {
        this.a3Message = a3Message;
    }

    /**
     * @param camelExchange Camel {@link Exchange}
     * @return {@link A3Message}
     * This method converts the body of {@link Exchange} object to bytes.
     */
    public A3Message compileBody(Exchange camelExchange) {
        DefaultMessage messageBody = new DefaultMessage();
        MessageField valueField = new MessageField();
        valueField.setName("value");
        // The body is stored as it is under "value" and typed as a byte array, with no conversion
        // applied.
        valueField.setValue(camelExchange.getIn().getBody(), NativeTypes.BYTE_ARRAY.getType());
        messageBody.add(valueField);
        a3Message.setBody(messageBody);
        return a3Message;
    }

}

package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;

import org.apache.camel.Exchange;

/**
 * This class allows to convert the body of {@link Exchange} object to String
 * and to set the converted value into the new {@link A3Message} as a {@link MessageField}.
 *
 */
public class CamelTextMessageConverter {

    private A3Message a3Message;

    /**
     * @param a3Message A3Message
     * Constructor
     */
    public CamelTextMessageConverter(A3Message a3Message) {
        this.a3Message = a3Message;
    }

    /**
     * @param camelExchange Camel {@link Exchange}
     * @return {@link A3Message}
     *
     * This method converts the body of {@link Exchange} object to String.
     */
    public A3Message compileBody(Exchange camelExchange) {
        DefaultMessage messageBody = new DefaultMessage();
        MessageField valueField = new MessageField();
        valueField.setName("text");
        // The body is converted to a String by Camel's type conversion and stored under "text",
        // which is the field publish reads for text messages.
        valueField.setValue(camelExchange.getIn().getBody(String.class));
        messageBody.add(valueField);
        a3Message.setBody(messageBody);
        return a3Message;
    }

}

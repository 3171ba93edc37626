// Stand-in for the desktop tester's com.zaldarex.comms.api.MessageProcessingException.
package com.zaldarex.comms.api;

public class MessageProcessingException extends Exception {
    public MessageProcessingException(String message) {
        super(message);
    }
}

/*
 * Wraps a decoded Kafka A3 message as a monitor event whose description names the message's topic.
 * The factory stamps the event with the current time, sets no correlation ID and marks it PUBLISH
 * whatever the message's source. The constructor converts that direction to an action for the
 * superclass.
 */
package com.hcl.products.test.it.kafka.recording;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.DirectionType;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.text.MessageFormat;

public class KafkaMonitoringEvent extends DefaultUnmaskedMonitorEvent {

	public static KafkaMonitoringEvent createKafkaMonitoringEvent(A3Message message) {
		final String description = getDescription(message);
		return new KafkaMonitoringEvent(message, description, System.currentTimeMillis(), null, DirectionType.PUBLISH);
	}

	protected static String getDescription(A3Message message) {
		Message headerMessage = message.getHeader();
		// When the header has no Topic field, the description template itself is substituted as
		// the format argument.
		MessageField topic = headerMessage.getChild("Topic");
		return MessageFormat.format(GHMessages.KafkaMonitorEvent_description,
				topic != null ? String.valueOf(topic.getValue()) : GHMessages.KafkaMonitorEvent_description);
	}

	/**
	 * Constructor
	 * @param eventMessage
	 * @param eventDescription
	 * @param timeStamp
	 * @param correlationId
	 * @param direction
	 */
	public KafkaMonitoringEvent(
			final A3Message eventMessage,
		     final String eventDescription,
		     final long timeStamp,
		     final String correlationId,
		     final DirectionType direction) {
		super(eventMessage, eventDescription, timeStamp, correlationId,
				DirectionType.getActionForDirection(direction));
	}

}

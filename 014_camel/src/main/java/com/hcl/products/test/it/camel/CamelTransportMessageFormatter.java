/*
 * Wraps raw bytes as a message holding one byte-array field named value, and reads a named
 * byte-array field back out of a message body. Its compiled type, camel_msg, is the one
 * CamelTransportTemplate declares.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.camel.nls.GHMessages;

public class CamelTransportMessageFormatter extends AbstractMessageFormatter  {

	public static final CamelTransportMessageFormatter INSTANCE = new CamelTransportMessageFormatter();
	public static final String ID = "camel_formatter";

	@Override
	public String getCompiledType() {
		return "camel_msg";
	}

	@Override
	public String getDescription() {
		return GHMessages.CamelFormatter_description;
	}

	@Override
	public String getID() {
		return ID;
	}

	/**
	 * The field is always named value and typed as a byte array, so getBytesFromMessageBody can
	 * read it back with the node name "value".
	 */
	public static Message createMessageFromBytes(byte[] bytes) {
		DefaultMessage body = new DefaultMessage();
		MessageField fld = new MessageField();
		fld.setName("value");
		fld.setValue(bytes, NativeTypes.BYTE_ARRAY.getType());
		body.add(fld);
		return body;
	}
	
	/**
	 * Returns an empty array when the field is absent or null, or when it decodes with the
	 * platform default charset to only whitespace, e.g. the bytes of "  \n". A field of any other
	 * type throws; otherwise the stored byte array is returned.
	 */
	public static byte[] getBytesFromMessageBody(Message body, String messageNode) throws GHException {
		MessageField messageField = body.get(messageNode);
		if (messageField == null) {
			return new byte[0];
		}
		if (messageField.getType() != NativeTypes.BYTE_ARRAY.getType()) {
			throw new GHException(messageNode + GHMessages.CamelTransport_FieldMustBeOfTypeByteArray);
		}
		if (messageField.getValue() != null && !new String((byte[]) messageField.getValue()).trim().isEmpty()) {
			return (byte[]) messageField.getValue();
		} else {
			return new byte[0];
		}

	}
}

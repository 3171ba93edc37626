// Stand-in for com.hcl.test.serialization.Format of the maker's serialization library: the formats a
// serializer writes and a deserializer reads, each made by a Jackson mapper.
package com.hcl.test.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

public enum Format {
	JSON(false, false), JSON_INDENTED(false, true), XML(true, false), XML_INDENTED(true, true);

	final boolean xml;

	private final boolean indent;

	Format(boolean xml, boolean indent) {
		this.xml = xml;
		this.indent = indent;
	}

	// The caller owns the streams: Jackson leaves them open.
	ObjectMapper mapper() {
		ObjectMapper mapper = xml ? new XmlMapper() : new ObjectMapper();
		return mapper.configure(SerializationFeature.INDENT_OUTPUT, indent)
				.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET).disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);
	}
}

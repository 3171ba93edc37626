// Stand-in for com.ibm.team.json.JSONObject of the workbench's JSON library (not served): a JSON
// object as a map, parsed with Jackson; nested objects and arrays come back as JSONObject and
// JSONArray. Written from its callers (023_driver's ChromeBrowser).
package com.ibm.team.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONObject extends HashMap<Object, Object> {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static JSONObject parse(Reader reader) throws IOException {
		return (JSONObject) wrap(MAPPER.readValue(reader, Map.class));
	}

	/** JSON text, indented when asked (024's IbmJsonProvider and RPTServerUtilities). */
	public String toString(boolean indent) {
		return write(this, indent);
	}

	static String write(Object value, boolean indent) {
		try {
			return indent ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value)
					: MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object wrap(Object value) {
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			((Map<?, ?>) value).forEach((k, v) -> object.put(k, wrap(v)));
			return object;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			((List<?>) value).forEach(v -> array.add(wrap(v)));
			return array;
		}
		return value;
	}
}

/*
 * Converts objects to and from a one-entry map whose JSON_DATA key holds Jackson JSON text. Each
 * call builds a fresh ObjectMapper with the Afterburner module. deSerializePayLoad reads only the
 * JSON_DATA entry and binds it to the given class.
 */
package com.hcl.products.onetest.common.journal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.afterburner.AfterburnerModule;

import java.util.HashMap;
import java.util.Map;

public class JournalUtil {

	/**
	 * Throws so that even reflective instantiation fails, since the class holds only static
	 * members.
	 */
	private JournalUtil() {
		throw new UnsupportedOperationException();
	}

	public static final String JSON_DATA = "JSON_DATA";

	public static Map<String, String> serializePayLoad(Object jsonObject) throws JsonProcessingException {
		Map<String, String> payLoad = new HashMap<>();
		ObjectMapper mapper = new ObjectMapper(); 
		mapper.registerModule(new AfterburnerModule());
		payLoad.put(JSON_DATA, mapper.writeValueAsString(jsonObject));
		return payLoad;
	}

	public static <T> T deSerializePayLoad(Map<String, String> payLoad, Class<T> cls) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.registerModule(new AfterburnerModule());
		return mapper.readValue(payLoad.get(JSON_DATA), cls);
	}
}

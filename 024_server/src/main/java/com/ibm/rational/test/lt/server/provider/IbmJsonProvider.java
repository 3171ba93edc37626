/*
 * JAX-RS message body writer that serializes JSONObject and JSONArray entities as UTF-8 JSON. For
 * each response it checks the request's query for an indentation flag, converts the entity to
 * text, and sets the JSON content type and a no-cache Cache-Control header. It then writes the
 * text to the entity stream.
 */
package com.ibm.rational.test.lt.server.provider;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON})
public class IbmJsonProvider implements MessageBodyWriter<Object> {

	@Context
	UriInfo uriInfo;
	
	@Context
	HttpHeaders headers;
	
	private final CacheControl noCache;
	
	public IbmJsonProvider() {
		super();
		noCache = new CacheControl();
		noCache.setNoCache(true);
	}

	@Override
	public long getSize(Object t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Returning -1 tells JAX-RS that the length is not known in advance.
		return -1;

	}


	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Other entity types are left to other providers.
		if(! (JSONArray.class.isAssignableFrom(type) || JSONObject.class.isAssignableFrom(type))) return false;
		return true;
	}

	
	private boolean indentOutput() {
		// Any "i" parameter turns indentation on whatever its value; for example, ?i=0 still
		// indents.
		String value = uriInfo.getQueryParameters().getFirst("i");
		if(value != null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {

		boolean indent = indentOutput();
		String value;
		if( t instanceof JSONArray) {
			value = ((JSONArray) t).toString(indent);
		} else {
			value = ((JSONObject)t).toString(indent);
		}


			
		// Headers are set before the body is written, since they must precede it on the wire.
		httpHeaders.putSingle(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON+";charset=UTF-8");
		httpHeaders.putSingle(HttpHeaders.CACHE_CONTROL, noCache);
		
		// The writer is flushed but not closed, leaving the entity stream open for the container.
		final OutputStreamWriter w = new OutputStreamWriter(entityStream, "UTF-8");
		w.write(value);
		w.flush();		
	}

	
}

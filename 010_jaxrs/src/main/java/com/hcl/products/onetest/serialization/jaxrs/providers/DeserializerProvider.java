/*
 * Reads XML or JSON request bodies into objects for resource parameters annotated with
 * Deserializer. The container asks isReadable first, then calls readFrom. readFrom builds a
 * builder and an optional root type name from the annotations, picks the format from the media
 * type and hands the stream to the library's deserializer. An empty body yields null, while other
 * invalid content becomes a 400 response that carries the error message.
 */
package com.hcl.products.onetest.serialization.jaxrs.providers;

import com.hcl.products.onetest.serialization.jaxrs.SerializationSpecs;
import com.hcl.products.onetest.serialization.jaxrs.internal.ProvidersUtil;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;
import com.hcl.test.serialization.build.IBuilder;
import com.hcl.test.serialization.build.ITreeBuilder;
import com.hcl.test.serialization.parser.json.UnexpectedEOFException;
import com.hcl.test.serialization.spec.IDuplexSpec;
import com.hcl.test.serialization.spec.ISerializedType;
import com.hcl.test.serialization.spec.annotation.Deserializer;
import com.hcl.test.serialization.spec.annotation.RootType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
@Consumes({MediaType.APPLICATION_XML, MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
public class DeserializerProvider implements MessageBodyReader<Object> {

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return (ProvidersUtil.getAnnotation(annotations, Deserializer.class) != null);
	}

	// Anything compatible with application/json, including a wildcard type, reads as JSON;
	// text/xml, application/xml and all other types read as XML.
	public static Format getFormat(MediaType m) {
		if (m.isCompatible(MediaType.APPLICATION_JSON_TYPE))
			return Format.JSON;
		else
			return Format.XML;
	}

	@Override
	public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
		try {
			DeserializerSettings settings = getDeserializerSettings(type, annotations);
			IDeserializer deserializer = Serialize.deserializer(getFormat(mediaType), settings.builder);
			return deserializer.read(entityStream, settings.rootType);
		} catch (IllegalAccessException e) {
			// Reflective construction of a tree builder class failed, and the container sees it as
			// an I/O error.
			throw new IOException(e);
		} catch (InstantiationException e) {
			throw new IOException(e);
		} catch (InvalidContentException e) {
			// Returning null when the stream was empty from the start
			if (e.getCause() instanceof UnexpectedEOFException) {
				UnexpectedEOFException except = (UnexpectedEOFException) e.getCause();
				// Offset 0 means EOF came before any byte was read; an EOF later in the stream is
				// truncated content and falls through to the 400 response.
				if (except.getErrorOffset() == 0) {
					return null;
				}
			}
			e.printStackTrace();
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage())
					.build());
		}
	}

	// Pairs the builder with the root type name passed to read; the name stays null when neither
	// the spec nor RootType supplies one.
	private static class DeserializerSettings {

		public final IBuilder builder;

		public final String rootType;

		public DeserializerSettings(IBuilder builder, String rootType) {
			this.builder = builder;
			this.rootType = rootType;
		}
	}

	private static DeserializerSettings getDeserializerSettings(Class<Object> type, Annotation[] annotations)
			throws IllegalAccessException, InstantiationException {
		String rootType = null;
		Deserializer annotation = ProvidersUtil.getAnnotation(annotations, Deserializer.class);
		// annotation is non-null only because isReadable accepted the parameter; the
		// DefaultSerializationSpec sentinel means the target type itself serves as the spec class.
		Class<?> specClass = annotation.value();
		if (specClass == Deserializer.DefaultSerializationSpec.class) {
			specClass = type;
		}
		IBuilder builder;

		// A tree builder class is instantiated through its no-arg constructor and yields no root
		// type; any other class becomes a spec whose description of the target type names the
		// root.
		if (ITreeBuilder.class.isAssignableFrom(specClass)) {
			builder = (ITreeBuilder) specClass.newInstance();
		} else {
			IDuplexSpec spec = SerializationSpecs.get(specClass, annotation.options());
			builder = Serialize.builder(spec);
			ISerializedType description = spec.getType(type);
			if (description != null) {
				rootType = description.type();
			}
		}

		// An explicit RootType overrides whatever the spec described.
		RootType rtAnnotation = ProvidersUtil.getAnnotation(annotations, RootType.class);
		if (rtAnnotation != null) {
			rootType = rtAnnotation.value();
		}

		return new DeserializerSettings(builder, rootType);
	}
}

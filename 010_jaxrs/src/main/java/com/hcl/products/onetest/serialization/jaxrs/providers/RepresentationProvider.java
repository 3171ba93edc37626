/*
 * Writes response entities as JSON or XML through the serialization library's presenters.
 * isWriteable accepts values from resource methods annotated with Representation and values
 * implementing IPresentedObject. writeTo then resolves a presenter and fills its Locale parameters
 * from the request's languages. It chooses format and indentation from the f and i query
 * parameters or the negotiated media type, sets Content-Type and no-cache headers, and serializes.
 * The per-request uriInfo and headers fields are read throughout, and a presented object is closed
 * after writing.
 */
package com.hcl.products.onetest.serialization.jaxrs.providers;

import com.hcl.products.onetest.serialization.jaxrs.SerializationSpecs;
import com.hcl.products.onetest.serialization.jaxrs.internal.PresenterProviderException;
import com.hcl.products.onetest.serialization.jaxrs.internal.ProvidersUtil;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.ISerializer;
import com.hcl.test.serialization.Serialize;
import com.hcl.test.serialization.presentation.IPresenter;
import com.hcl.test.serialization.spec.IDuplexSpec;
import com.hcl.test.serialization.spec.annotation.Representation;
import com.hcl.test.serialization.util.IPresentedObject;
import com.hcl.test.serialization.util.PresenterParam;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({ MediaType.APPLICATION_JSON,
		MediaType.APPLICATION_XML })
public class RepresentationProvider implements MessageBodyWriter<Object> {

	// Injected by the container; supplies the f, i and mapped options query parameters.
	@Context
	UriInfo uriInfo;

	@Context
	HttpHeaders headers;

	// Sent as Cache-Control on each written response; the no-cache flag set in the constructor
	// makes clients revalidate before reusing it.
	private final CacheControl noCache = new CacheControl();

	public RepresentationProvider() {
		noCache.setNoCache(true);
	}

	// A value of -1 tells the JAX-RS runtime that the length is unknown before writing.
	@Override
	public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Not guaranteed to be the same size
		return -1;
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return (ProvidersUtil.getAnnotation(annotations, Representation.class) != null) || IPresentedObject.class.isAssignableFrom(type);
	}

	// Returns false for f=xml, true for f=json, and null when f is absent or holds anything else,
	// such as XML in upper case, so the caller falls back to the media type.
	private Boolean useJson() {
		String override = uriInfo.getQueryParameters().getFirst("f"); //$NON-NLS-1$
		if ("xml".equals(override)) {
			return false;
		} else if ("json".equals(override)) {
			return true;
		}
		return null;
	}

	// Any i parameter turns indentation on, whatever its value.
	private boolean indentOutput() {
		String override = uriInfo.getQueryParameters().getFirst("i"); //$NON-NLS-1$
		if (override != null) {
			return true;
		}
		return false;
	}

	@Override
	public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
		try {
			PresenterSettings settings = getPresenterSettings(t, annotations);

			injectParameters(settings.presenter);

			// The f override beats the negotiated media type, and Content-Type follows the final
			// choice: Accept application/json with ?f=xml gives XML sent as application/xml.
			Boolean useJson = useJson();
			if (useJson == null) {
				useJson = isJson(mediaType);
			}
			// prepare response headers
			httpHeaders.putSingle(HttpHeaders.CONTENT_TYPE, getContentType(useJson));
			httpHeaders.putSingle(HttpHeaders.CACHE_CONTROL, noCache);

			// Example: JSON plus any i parameter selects JSON_INDENTED.
			ISerializer serializer = Serialize.serializer(getFormat(useJson, indentOutput()), settings.presenter);
			write(t, entityStream, serializer, settings.typedRoot);
		} catch (PresenterProviderException | IllegalAccessException | InstantiationException ex) {
			throw new IOException(ex);
		} finally {
			// Runs even when serialization throws, so a presented object is always closed once
			// writeTo starts.
			if (t instanceof IPresentedObject) {
				IPresentedObject<?> embedded = (IPresentedObject<?>) t;
				embedded.close();
			}
		}
	}

	// typedRoot is passed through to serializer.write.
	private static class PresenterSettings {

		public final IPresenter presenter;

		public final boolean typedRoot;

		public PresenterSettings(IPresenter presenter, boolean typedRoot) {
			this.presenter = presenter;
			this.typedRoot = typedRoot;
		}
	}

	// A presented object's own non-null presenter wins. Otherwise Representation is required, and
	// its value is either an IPresenter instantiated through a no-arg constructor or a spec class
	// turned into a presenter with options from getPresentationOptions.
	private PresenterSettings getPresenterSettings(Object t, Annotation[] annotations)
			throws IllegalAccessException, InstantiationException, PresenterProviderException {

		if (t instanceof IPresentedObject) {
			IPresentedObject<?> e = (IPresentedObject<?>) t;
			IPresenter presenter = e.getPresenter();
			if (presenter != null) {
				return new PresenterSettings(presenter, e.isTypedRoot());
			}
		}

		Representation repr = ProvidersUtil.getAnnotation(annotations, Representation.class);
		if (repr == null) {
			throw new PresenterProviderException((
					"The returned IPresentedObject must return a non-null presenter, or the method must be annotated with @Representation. None of these conditions are met."));
		}

		if (IPresenter.class.isAssignableFrom(repr.value())) {
			return new PresenterSettings((IPresenter) repr.value().newInstance(), repr.typedRoot());
		}

		try {
			
			IDuplexSpec spec = SerializationSpecs.DEFAULT.withOptions(getPresentationOptions(repr))
					.spec(repr.value());
			return new PresenterSettings(Serialize.presenter(spec), repr.typedRoot());
		} catch (IllegalArgumentException ex) {
			// Spec building rejects the class with IllegalArgumentException; it is rethrown here
			// with a hint, and writeTo then wraps it in IOException.
			throw new PresenterProviderException("Unable to instantiate a presenter from the class specified in @Representation annotation "+repr.value()+". "
					+ "A possible cause is that it neither implements IPresenter nor is annotated with @SerializableType of SerializationPackage (see nested exception)", ex);
		}
	}

	// Merges options taken from a mapped query parameter, filtered by allowedQueryOptions, with
	// the fixed options. Example: mapping opt, allowed {a,b}, options {c} and request ?opt=a&opt=x
	// give {a}, then {a,c}. An empty allowed list accepts every query value.
	private Set<String> getPresentationOptions(Representation repr) {
		Set<String> options = null;
		String queryParam = repr.mapQueryParamToOptions();
		// An empty parameter name disables the mapping.
		if (queryParam.isEmpty() == false) {
			// The representation also says that it should map some
			// query param to options
			List<String> queryParamValues = uriInfo.getQueryParameters().get(queryParam);
			// An absent parameter leaves options null, so only the fixed options can fill it.
			if (queryParamValues != null) {
				options = new HashSet<>(queryParamValues);
				if (repr.allowedQueryOptions().length != 0) {
					// only retain as options those that are allowed
					options.retainAll(Arrays.asList(repr.allowedQueryOptions()));
				}
			}
		}
		if (repr.options().length != 0) {
			if (options == null) {
				// options was not initialized with values from the query
				// param, just initialize it from the explicitly
				// provided options
				options = new HashSet<>(Arrays.asList(repr.options()));
			} else {
				// options was initialized with values from the query
				// param, just add in explicitly provided options
				options.addAll(Arrays.asList(repr.options()));
			}
		}
		// No options set
		if (options == null) {
			// The empty set is immutable, so callers must not add to it.
			options = Collections.emptySet();
		}
		return options;
	}

	// Only public fields (getFields, inherited ones included) that are annotated PresenterParam
	// and typed exactly Locale receive the preferred locale; any failure to set one becomes a 500.
	private void injectParameters(Object object) {
		Class<? extends Object> clazz = object.getClass();
		for (Field f : clazz.getFields()) {
			if ((f.getAnnotation(PresenterParam.class) != null) && f.getType().equals(Locale.class)) {
				// inject locale
				try {
					f.set(object, ProvidersUtil.getPreferredLocale(headers));
				} catch (Exception e) {
					throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
				}
			}
		}
	}

	// Presented objects are unwrapped so that only their inner object is serialized.
	private static void write(Object object, OutputStream out, ISerializer serializer, boolean typedRoot) throws IOException {
		if (object instanceof IPresentedObject) {
			IPresentedObject<?> embedded = (IPresentedObject<?>) object;
			serializer.write(embedded.getObject(), out, typedRoot);
		} else {
			serializer.write(object, out, typedRoot);
		}
	}

	// JSON carries an explicit UTF-8 charset, while XML is sent as bare application/xml.
	private static String getContentType(boolean json) {
		if (json) {
			return "application/json" + ";charset=UTF-8";
		} else {
			return MediaType.APPLICATION_XML;
		}
	}

	private static Format getFormat(boolean useJson, boolean indent) {
		if (useJson) {
			return indent ? Format.JSON_INDENTED : Format.JSON;
		} else {
			return indent ? Format.XML_INDENTED : Format.XML;
		}
	}

	private static boolean isJson(MediaType mediaType) {
		return mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE);
	}
}

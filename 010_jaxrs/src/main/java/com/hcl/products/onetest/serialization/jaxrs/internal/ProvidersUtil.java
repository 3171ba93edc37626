/*
 * Static helpers shared by the JAX-RS providers: one finds an annotation of a given type in an
 * array, and the other chooses the locale for a response from the request headers.
 */
package com.hcl.products.onetest.serialization.jaxrs.internal;

import java.lang.annotation.Annotation;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;

public class ProvidersUtil {

	public static <A extends Annotation> A getAnnotation(Annotation[] annotations, Class<A> type) {
		for (Annotation annotation : annotations) {
			if (type.isInstance(annotation)) {
				return type.cast(annotation);
			}
		}
		return null;
	}

	public static Locale getPreferredLocale(HttpHeaders headers) {
		for (Locale acceptable : headers.getAcceptableLanguages()) {
			// Wildcard entries name no language, so the first concrete one wins.
			if (!"*".equals(acceptable.getLanguage())) {
				return acceptable;
			}
		}
		Locale locale = headers.getLanguage();
		return locale == null ? Locale.getDefault() : locale;
	}
}

/*
 * Wraps a RestTemplate for calls to other services, forwarding the incoming request's headers.
 * Each constructor turns those headers, plus conditional-request, encoding and token settings,
 * into HeaderRequestInterceptors and installs them on the template, so the given RestTemplate is
 * changed for every later user. Calls then go through execute (GET or PATCH) or executePost, which
 * turn a malformed URI or a status rejected by the optional StatusValidation into IOException.
 */
package com.hcl.products.onetest.datasets.service.api.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class MicroClient {

    /**
     * Decides whether a response status code is acceptable, and returning false makes the call
     * throw IOException.
     */
    public interface StatusValidation {

        public boolean onCode(int statusCode);

    }

    public class HeaderRequestInterceptor implements ClientHttpRequestInterceptor {

        private final String headerName;

        private final String headerValue;

        public HeaderRequestInterceptor(final String headerName, final String headerValue) {
            this.headerName = headerName;
            if (headerName.equalsIgnoreCase("Accept")) {
                this.headerValue = "*/*";
            } else {
                this.headerValue = headerValue;
            }
        }

        @Override
        public ClientHttpResponse intercept(final HttpRequest request,
            final byte[] body,
            final ClientHttpRequestExecution execution) throws IOException {
            if (!headerName.equalsIgnoreCase("Accept-Version")) {
                // set replaces any earlier value, so when several interceptors share a header
                // name, the one that runs last wins; two incoming values of the same header end up
                // as just the second.
                request.getHeaders().set(headerName, headerValue);
            }
            return execution.execute(request, body);
        }
    }

    private RestTemplate restTemplate;

    /**
     * Copies each incoming header value except Accept-Encoding and If-Modified-Since, which come
     * from the encoding and lastModified arguments instead. A lastModified below zero sends no
     * If-Modified-Since, and a null encoding sends no Accept-Encoding.
     */
    public MicroClient(RestTemplate restTemplate, MultiValueMap<String, String> headers, long lastModified, String encoding) {
        this.restTemplate = restTemplate;
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                if (!entry.getKey().contains("Accept-Encoding") && !entry.getKey().equalsIgnoreCase("If-Modified-Since")) {
                    interceptors.add(new HeaderRequestInterceptor(entry.getKey(), value));
                }
                // An X-XSRF-TOKEN value is also sent as an XSRF-TOKEN cookie, and it competes with
                // any copied Cookie header under the last-one-wins rule.
                if (entry.getKey().equalsIgnoreCase("X-XSRF-TOKEN")) {
                    interceptors
                        .add(new HeaderRequestInterceptor("Cookie", "XSRF-TOKEN=" + value));
                }
            }
        }

        if (lastModified > -1) {
            interceptors.add(new HeaderRequestInterceptor("If-Modified-Since", formatDate(lastModified)));
        }

        if (encoding != null) {
            interceptors.add(new HeaderRequestInterceptor("Accept-Encoding", encoding));
        }

        // The list replaces any interceptors the template already had.
        restTemplate.setInterceptors(interceptors);
    }

    /**
     * Unlike the other constructor, it does not copy Content-Length, refresh_token or
     * Content-Type. An incoming Authorization header becomes a bearer token, with the refresh
     * token preferred over the access token; with neither token the header keeps its own value. No
     * Authorization is sent when the incoming headers lack one.
     */
    public MicroClient(RestTemplate restTemplate, MultiValueMap<String, String> headers, long lastModified, String encoding,
        String accessToken, String refreshToken, String contentType) {
        this.restTemplate = restTemplate;

        // Lower-case names of incoming headers that are not copied as they are
        final Set<String> overriddenHeaders = new HashSet<>(
            Arrays.asList("content-length", "authorization", "accept-encoding",
                "if-modified-since", "refresh_token", "content-type"));

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                if (entry.getKey().equalsIgnoreCase("Authorization")) {
                    if (refreshToken != null) {
                        interceptors
                            .add(new HeaderRequestInterceptor("Authorization",
                                "Bearer " + refreshToken));
                    } else if (accessToken != null) {
                        interceptors
                            .add(new HeaderRequestInterceptor("Authorization",
                                "Bearer " + accessToken));
                    } else {
                        interceptors.add(new HeaderRequestInterceptor(entry.getKey(), value));
                    }

                }

                if (entry.getKey().equalsIgnoreCase("X-XSRF-TOKEN")) {
                    interceptors
                        .add(new HeaderRequestInterceptor("Cookie", "XSRF-TOKEN=" + value));
                }

                // The name is lower-cased first, so the lookup ignores case.
                if (!overriddenHeaders.contains(entry.getKey().toLowerCase())) {
                    interceptors.add(new HeaderRequestInterceptor(entry.getKey(), value));
                }
            }
        }

        if (lastModified > -1) {
            interceptors.add(new HeaderRequestInterceptor("If-Modified-Since", formatDate(lastModified)));
        }

        if (encoding != null) {
            interceptors.add(new HeaderRequestInterceptor("Accept-Encoding", encoding));
        }

        // The incoming Content-Type was dropped above, so a null contentType forces none.
        if (contentType != null) {
            interceptors.add(new HeaderRequestInterceptor("Content-Type", contentType));
        }

        restTemplate.setInterceptors(interceptors);

    }

    /**
     * Renders epoch milliseconds as an RFC 1123 date in GMT, the form HTTP uses for
     * If-Modified-Since; for example, 0 gives "Thu, 1 Jan 1970 00:00:00 GMT".
     */
    static String formatDate(long date) {
        Instant instant = Instant.ofEpochMilli(date);
        ZonedDateTime time = ZonedDateTime.ofInstant(instant, ZoneId.of("GMT"));
        return DATE_FORMATTERS[0].format(time);
    }

    private static final DateTimeFormatter[] DATE_FORMATTERS = new DateTimeFormatter[] {
        DateTimeFormatter.RFC_1123_DATE_TIME,
        DateTimeFormatter.ofPattern("EEEE, dd-MMM-yy HH:mm:ss zz", Locale.US),
        DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss yyyy", Locale.US).withZone(ZoneId.of("GMT")) };

    /**
     * Sends a GET with no body and returns the whole response. A null statusValidation accepts any
     * code the template returns, while a check such as code == 200 makes a 304 reply throw.
     */
    public <R> ResponseEntity<R> execute(String uriStr, StatusValidation statusValidation, Class<R> claz)
        throws IOException {
        URI uri = null;
        try {
            uri = new URI(uriStr);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }

        ResponseEntity<R> reply = restTemplate.exchange(uri,
            HttpMethod.GET,
            null,
            claz);

        if (statusValidation != null && !statusValidation.onCode(reply.getStatusCodeValue())) {
            throw new IOException("uri=" + uri + " unexpected status=" + reply.getStatusCodeValue());
        }

        return reply;
    }

    /**
     * POSTs the body, asks for JSON and returns only the response body, after the same URI and
     * status checks as the GET.
     */
    public <R, P> R executePost(String uri,
        P body,
        StatusValidation statusValidation,
        Class<R> claz)
        throws IOException {
        RequestEntity<P> request;
        try {
            request = RequestEntity.post(new URI(uri))
                .accept(MediaType.APPLICATION_JSON)
                .body(body);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        ResponseEntity<R> reply = restTemplate.exchange(request, claz);
        if (statusValidation != null && !statusValidation.onCode(reply.getStatusCodeValue())) {
            throw new IOException("uri=" + uri + " unexpected status=" + reply.getStatusCodeValue());
        }

        return reply.getBody();
    }

    /**
     * This overload sends a PATCH, not a GET; it is the one chosen whenever a body argument is
     * passed.
     */
    public <R, P> R execute(String uri,
        P body,
        StatusValidation statusValidation,
        Class<R> claz)
        throws IOException {
        RequestEntity<P> request;
        try {
            request = RequestEntity.patch(new URI(uri))
                .accept(MediaType.APPLICATION_JSON)
                .body(body);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        ResponseEntity<R> reply = restTemplate.exchange(request, claz);
        if (statusValidation != null && !statusValidation.onCode(reply.getStatusCodeValue())) {
            throw new IOException("uri=" + uri + " unexpected status=" + reply.getStatusCodeValue());
        }

        return reply.getBody();
    }
}

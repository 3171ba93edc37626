/*
 * Sends GET and PATCH requests through a RestTemplate while forwarding headers from an incoming
 * request. The constructor builds a HeaderRequestInterceptor for each header value and replaces
 * the template's interceptor list, so every later request through that template carries those
 * headers. Incoming Accept-Encoding and If-Modified-Since values are dropped and rebuilt from the
 * encoding and date arguments. Both execute methods raise IOException for a malformed URI, or for
 * a status that the optional StatusValidation rejects.
 */
package com.hcl.products.onetest.datasets.service.api;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
     * Returns true for an accepted HTTP status code. A null validator skips the check entirely.
     */
    public interface StatusValidation {
        boolean onCode(int status);
    }

    private RestTemplate restTemplate;
    /**
     * formatDate reads only index 0, the RFC 1123 form.
     */
    private static final DateTimeFormatter[] DATE_FORMATTERS = new DateTimeFormatter[] {
            // RFC-1123 example 'Sun, 06 Nov 1994 08:49:37 GMT'
            DateTimeFormatter.RFC_1123_DATE_TIME,
            // RFC-850 example 'Sunday, 06-Nov-94 08:49:37 GMT'
            DateTimeFormatter.ofPattern("EEEE, dd-MMM-yy HH:mm:ss zz", Locale.US),
            // ANSI C asctime example 'Sun Nov  6 08:49:37 1994'
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss yyyy", Locale.US).withZone(ZoneId.of("GMT"))
    };
    
    public class HeaderRequestInterceptor implements ClientHttpRequestInterceptor {
        private final String headerName;
        private final String headerValue;
        public HeaderRequestInterceptor(String headerName, String headerValue) {
            this.headerName = headerName;
            if (headerName.equalsIgnoreCase("Accept"))
                this.headerValue = "*/*"; // Accept is always sent as a wildcard
            else 
                this.headerValue = headerValue;
        }

            
        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
            // Accept-Version interceptors are built but never add their header, so that header is
            // not forwarded. set replaces any earlier value, so when one header has several
            // values, the interceptor that runs last decides the value sent.
            if (!headerName.equalsIgnoreCase("Accept-Version"))
                request.getHeaders().set(headerName, headerValue);
            return execution.execute(request, body);
        } // intercept method
    }

    public MicroClient(RestTemplate restTemplate, MultiValueMap<String, String> headers, long date, String encoding) {
        this.restTemplate = restTemplate;
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        // Each value of each header gets its own interceptor, in map iteration order.
        for (Map.Entry<String,List<String>> e: headers.entrySet()) 
            for (String value: e.getValue()) {
                // The Accept-Encoding match is a case-sensitive substring test, while
                // If-Modified-Since must match exactly, ignoring case.
                if (!(e.getKey().contains("Accept-Encoding") || e.getKey().equalsIgnoreCase("If-Modified-Since")))
                    interceptors.add(new HeaderRequestInterceptor(e.getKey(), value));
        
                // The token is also sent as a Cookie "XSRF-TOKEN=<value>". The X-XSRF-TOKEN header
                // itself is still forwarded by the step above.
                if (e.getKey().equalsIgnoreCase("X-XSRF-TOKEN"))
                    interceptors.add(new HeaderRequestInterceptor("Cookie", "XSRF-TOKEN="+value));
            }
        // date is epoch milliseconds, and any negative value sends no If-Modified-Since.
        if (date > -1)
         interceptors.add(new HeaderRequestInterceptor("If-Modified-Since", formatDate(date)));
        if (encoding != null)
            interceptors.add(new HeaderRequestInterceptor("Accept-Encoding", encoding));
        restTemplate.setInterceptors(interceptors);
    }

    /**
     * Epoch millis 0 becomes "Thu, 1 Jan 1970 00:00:00 GMT". The day of month is not zero-padded
     * in this format.
     */
    static String formatDate(long date) {
        Instant instant = Instant.ofEpochMilli(date);
        ZonedDateTime time = ZonedDateTime.ofInstant(instant, ZoneId.of("GMT"));
        return DATE_FORMATTERS[0].format(time);
    }

    /**
     * Issues a GET with no body and returns the whole ResponseEntity, headers included.
     */
    public <R> ResponseEntity<R> execute(String uriStr, StatusValidation statusValidation, Class<R> claz) throws IOException {
        // now GET...
        URI uri;
        try {
            uri = new URI(uriStr);
        } catch (URISyntaxException e) { throw new IOException(e); }
        ResponseEntity<R> reply = restTemplate.exchange(uri, HttpMethod.GET, null, claz);
        if ((statusValidation != null) && !statusValidation.onCode(reply.getStatusCodeValue()))
            throw new IOException("uri="+uri+" unexpected status="+reply.getStatusCodeValue());
        return reply;
    }

    /**
     * Issues a PATCH with the body and Accept: application/json, and returns only the decoded
     * response body.
     */
    public <R, P> R execute(String uri, P body, StatusValidation statusValidation, Class<R> claz) throws IOException {
        final RequestEntity<P> request;
        try {
            request = RequestEntity.patch(new URI(uri)).accept(MediaType.APPLICATION_JSON).body(body);
        } catch (URISyntaxException e) { throw new IOException(e); }
        ResponseEntity<R> reply = restTemplate.exchange(request, claz);
        if ((statusValidation != null) && !statusValidation.onCode(reply.getStatusCodeValue()))
            throw new IOException("uri="+uri+" unexpected status="+reply.getStatusCodeValue());
        return reply.getBody();
    }
    
}

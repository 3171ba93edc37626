package com.hcl.products.onetest.datasets.service.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestTemplate;

public class MicroClient {
  /**
   * Validates the HTTP status code from the remote call.
   */
  public interface StatusValidation {
    /** 
     * Return true for success.
     * 
     * @param httpStatusCode a code.
     * @return true when success.
     */
    public boolean onCode(int httpStatusCode);
  }
  
  private RestTemplate restTemplate;
  
  /**
   * Sends projectId as a header on every request; no Authorization header is added.
   */
  public MicroClient(RestTemplate restTemplate, String projectId) {
    this.restTemplate = restTemplate;
    
    List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
    interceptors.add(new HeaderRequestInterceptor("Accept", "*/*"));
    interceptors.add(new HeaderRequestInterceptor("projectId", projectId));
    // This replaces any interceptors already on the shared RestTemplate, so every user of that
    // template now sends these headers.
    restTemplate.setInterceptors(interceptors);
  }
  
  public MicroClient(RestTemplate restTemplate, String accessToken, String contentType) {
    this.restTemplate = restTemplate;
    
    List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
    interceptors.add(new HeaderRequestInterceptor("Accept", "*/*"));
    // Null arguments just leave the matching header out; Accept is always sent.
    if(accessToken != null) {
      interceptors.add(new HeaderRequestInterceptor("Authorization", "Bearer " + accessToken));
    }
    if(contentType != null) {
      interceptors.add(new HeaderRequestInterceptor("Content-Type", contentType));
    }
    restTemplate.setInterceptors(interceptors);
  }
  
  /**
   * Interceptor that sets a fixed header on each request
   *
   */
  public class HeaderRequestInterceptor implements ClientHttpRequestInterceptor {

    private final String headerName;
    private final String headerValue;

    public HeaderRequestInterceptor(String headerName, String headerValue) {
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        // set replaces any value already present for this header instead of adding another.
        request.getHeaders().set(headerName, headerValue);
        return execution.execute(request, body);
    }
  }
  
  /** 
   * Executes HTTP GET request for URI.
   * 
   * @param uriStr is the URI to fetch.
   * @param statusValidation is a validation interface implementation.
   * @param claz type to parse the result into
   * @return the response entity.
   * @throws IOException on failure.
   */
  public <R> ResponseEntity<R> execute(String uriStr, StatusValidation statusValidation, Class<R> claz) throws IOException {
    URI uri;
    try {
      uri = new URI(uriStr);
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
    // RestTemplate's default error handler throws on 4xx/5xx before statusValidation runs, unless
    // the template was given another handler.
    ResponseEntity<R> reply = restTemplate.exchange(uri, HttpMethod.GET, null, claz);
    // A null statusValidation accepts any status that reached this point.
    if(statusValidation != null && !statusValidation.onCode(reply.getStatusCodeValue())) {
      throw new IOException("uri="+uri+" unexpected status="+reply.getStatusCodeValue());
    }
    return reply;
  }
  
  /**
   * Performs HTTP POST operation.
   * 
   * @param uri to POST to
   * @param body request body to send
   * @param statusValidation validation check function
   * @param claz type to parse the result into
   * @return NULL or resulting object
   * @throws IOException on failure
   */
  public <R, P> R executePost(String uri, P body, StatusValidation statusValidation, Class<R> claz) throws IOException {
    RequestEntity<P> request;
    try{
      request = RequestEntity
      .post(new URI(uri))
      .accept(MediaType.APPLICATION_JSON)
      .body(body);
    } catch(URISyntaxException use) {
      throw new IOException(use);
    }

    ResponseEntity<R> reply = restTemplate.exchange(request, claz);
    if(statusValidation != null && !statusValidation.onCode(reply.getStatusCodeValue())) {
      throw new IOException("uri="+uri+" unexpected status="+reply.getStatusCodeValue());
    }
    // The body may be null, e.g. for an empty response.
    return reply.getBody();
  }
  
  /**
   * Despite the name this sends a PATCH, not a GET; it differs from the other execute by taking a
   * body and returning only the parsed body.
   */
  public <R, P> R execute(String uri, P body, StatusValidation statusValidation, Class<R> claz) throws IOException {
    RequestEntity<P> request;
    try{
      request = RequestEntity
      .patch(new URI(uri))
      .accept(MediaType.APPLICATION_JSON)
      .body(body);
    } catch(URISyntaxException use) {
      throw new IOException(use);
    }

    ResponseEntity<R> reply = restTemplate.exchange(request, claz);
    if(statusValidation != null && !statusValidation.onCode(reply.getStatusCodeValue())) {
      throw new IOException("uri="+uri+" unexpected status="+reply.getStatusCodeValue());
    }
    return reply.getBody();
  }
}

/*
 * Builds Feign CursorClient proxies for a given host and port and keeps them in a static map keyed
 * by the full base URL. Later calls for the same address get the same proxy back. The no-argument
 * overload reads host and port from environment variables and falls back to defaults.
 * removeCursorClient drops an entry, so the next call for that address builds a new proxy.
 */
package com.hcl.onetest.datasets.client.internal;

import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.afterburner.AfterburnerModule;
import com.hcl.onetest.datasets.client.DatasetClientConstants;
import com.hcl.onetest.datasets.client.mappings.CursorClient;

import feign.Feign;
import feign.httpclient.ApacheHttpClient;
import feign.jackson.JacksonEncoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Create a http-based CursorClient on the fly if necessary.
 */
public class CursorClientFactory {

    protected CursorClientFactory() {
    }

    static Map<String, CursorClient> cursorMap = new ConcurrentHashMap<>();

    public static CursorClient getCursorClient(String host, int port) {
        String url = host + ":" + port;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url; // default to http vs https
        }
        if (!cursorMap.containsKey(url)) {
            // Responses are read through a Spring decoder whose Jackson mapper has the Afterburner
            // and Java time modules. Request bodies go through a plain JacksonEncoder.
            HttpMessageConverter<?> jacksonConverter =
                    new MappingJackson2HttpMessageConverter(
                            Jackson2ObjectMapperBuilder.json().modules(new AfterburnerModule(), new JavaTimeModule()).build());
            ObjectFactory<HttpMessageConverters> objectFactory =
                    () -> new HttpMessageConverters(jacksonConverter);
            // Spring MVC annotations on CursorClient define the requests, and each one is sent
            // through the Apache HTTP client to this URL.
            cursorMap.put(url, Feign.builder().contract(new SpringMvcContract())
                    .client(new ApacheHttpClient())
                    .encoder(new JacksonEncoder())
                    .decoder(new ResponseEntityDecoder(new SpringDecoder(objectFactory)))
                    .target(CursorClient.class, url));
        }
        return cursorMap.get(url);
    }

    /**
     * The host defaults to localhost and the port to DatasetClientConstants.DEFAULT_PORT when the
     * environment variables are absent.
     */
    public static CursorClient getCursorClient() {
    	// Check environment
    	String host;
    	if(System.getenv("COM_HCL_PRODUCTS_ONETEST_DATASETS_CLIENT_HOST") != null){
    		host = System.getenv("COM_HCL_PRODUCTS_ONETEST_DATASETS_CLIENT_HOST");
		} else {
    		// Set with sensible defaults
            host = "localhost";
		}
    	
    	int port;
    	if(System.getenv("COM_HCL_PRODUCTS_ONETEST_DATASETS_CLIENT_PORT") != null){
	    	// A port value that is not numeric makes parseInt throw NumberFormatException.
	    	port = Integer.parseInt(System.getenv("COM_HCL_PRODUCTS_ONETEST_DATASETS_CLIENT_PORT"));
		} else {
			port = DatasetClientConstants.DEFAULT_PORT;
		}
    	return getCursorClient(host, port);
    }

    public static void removeCursorClient(String host, int port) {
    	String url = host + ":" + port;
        // The URL is normalised exactly as in getCursorClient, so the key matches the cached
        // entry.
        if (!url.startsWith("http://") && !url.startsWith("https://")){
            url = "http://" + url; // default to http vs https
        }
        cursorMap.remove(url);
    }
}

/*
 * Enabled only when the enable property is "true". It then turns on the Feign clients in the
 * client package. It adds a request interceptor that forwards the current caller's OAuth2 bearer
 * token. It also builds a JSON encoder and decoder around one Jackson mapper that understands
 * Spring Data Page and Sort. SimplePage gives Jackson a constructor for reading page-shaped JSON.
 */
package com.hcl.products.onetest.gateway.client.configuration;

import static org.springframework.http.HttpHeaders.AUTHORIZATION;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import feign.FeignException;
import feign.RequestInterceptor;
import feign.codec.Decoder;
import feign.codec.Encoder;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.support.PageJacksonModule;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SortJacksonModule;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.server.resource.authentication.AbstractOAuth2TokenAuthenticationToken;

@EnableFeignClients(basePackages = "com.hcl.products.onetest.gateway.client")
@Configuration
@ConditionalOnProperty(prefix = "com.hcl.products.onetest.gateway.auto-configure-clients", name = "enable", matchIfMissing = false, havingValue = "true")
public class GatewayClientAutoConfiguration {

    /**
     * Unlike the class condition, this defaults to on when the property is missing. Setting
     * oauth2-interceptor to anything other than "true" removes the bean.
     */
    @Bean(name = "gatewayClientOauth2RequestInterceptor")
    @ConditionalOnProperty(prefix = "com.hcl.products.onetest.gateway.auto-configure-clients", name = "oauth2-interceptor", matchIfMissing = true, havingValue = "true")
    public RequestInterceptor oAuth2RequestInterceptor() {
        // Runs on each outgoing Feign request before it is sent.
        return template -> {
            // An Authorization header set by the caller is left as is, so the interceptor only
            // fills in a missing one.
            if (!template.headers().containsKey(AUTHORIZATION)) {
                // With Spring Security's default thread-local strategy, this only sees the
                // authentication of the thread making the call.
                Authentication auth = SecurityContextHolder.getContext().getAuthentication();
                // NOTE here we _assume_ an OAuth2 token, but there are various others
                // leveraging spring web OAuth2 autoconfiguration.
                if(!(auth instanceof AbstractOAuth2TokenAuthenticationToken)){
                    // This is thrown before any request is made. A null authentication also fails
                    // the instanceof check and ends up here.
                    throw new FeignException.Unauthorized("No bearer token, or expired",template.request(),template.body(),Collections.emptyMap());
                }
                // For example, a token value "abc" produces the header "Bearer abc".
                template.header(AUTHORIZATION, String.format("%s %s", OAuth2AccessToken.TokenType.BEARER.getValue(), (((AbstractOAuth2TokenAuthenticationToken)auth).getToken()).getTokenValue()));
            }
        };
    }

    @Bean
    public Decoder feignDecoder() {
        // The converter uses the shared gatewayFeignMapper, so responses are read with the Page
        // and Sort modules. ResponseEntityDecoder also allows client methods to return
        // ResponseEntity.
        HttpMessageConverter<?> jacksonConverter = new MappingJackson2HttpMessageConverter(objectMapper());
        // The factory builds a fresh HttpMessageConverters each time it is asked, with the custom
        // Jackson converter placed alongside Spring Boot's default converters.
        ObjectFactory<HttpMessageConverters> objectFactory = () -> new HttpMessageConverters(jacksonConverter);
        return new ResponseEntityDecoder(new SpringDecoder(objectFactory));
    }

    @Bean
    public Encoder feignEncoder() {
        HttpMessageConverter<?> jacksonConverter = new MappingJackson2HttpMessageConverter(objectMapper());
        ObjectFactory<HttpMessageConverters> objectFactory = () -> new HttpMessageConverters(jacksonConverter);
        // Request bodies such as SpaceCreate and id lists are written with the same mapper that
        // the decoder reads with.
        return new SpringEncoder(objectFactory);
    }

    @Bean(name = "gatewayFeignMapper")
    public ObjectMapper objectMapper() {
        // The decoder and encoder call this method directly; through the configuration's proxy
        // they get this one "gatewayFeignMapper" bean.
        ObjectMapper objectMapper = new ObjectMapper();
        // Registers every Jackson module discovered on the classpath through the service loader
        // before the Spring Data modules are added.
        objectMapper.findAndRegisterModules();
        // Fix deserialization issues
        objectMapper.registerModule(new PageJacksonModule());
        // PageJacksonModule and SortJacksonModule let the Page and Sort interfaces, which have no
        // constructor Jackson can use, be read from JSON.
        objectMapper.registerModule(new SortJacksonModule());
        return objectMapper;
    }


    /**
     * Simple page to help deserialize into a Page.
     */
    public static class SimplePage<T> extends PageImpl<T> {
        private static final long serialVersionUID = 1L;

        /**
         * Binds the usual serialized page fields by name. pageable, last, totalPages, sort, first
         * and numberOfElements are accepted but ignored, because PageImpl recomputes them from the
         * content, the request and the total.
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        public SimplePage(@JsonProperty("content") List<T> content,
                @JsonProperty("number") int number,
                @JsonProperty("size") int size,
                @JsonProperty("totalElements") Long totalElements,
                @JsonProperty("pageable") JsonNode pageable,
                @JsonProperty("last") boolean last,
                @JsonProperty("totalPages") int totalPages,
                @JsonProperty("sort") JsonNode sort,
                @JsonProperty("first") boolean first,
                @JsonProperty("numberOfElements") int numberOfElements) {
            // A size below 1 means unpaged. For example, number 2 with size 20 becomes
            // PageRequest.of(2, 20), while size 0 becomes Pageable.unpaged().
            super(content, size < 1 ? Pageable.unpaged() : PageRequest.of(number, size), totalElements);
        }
    }
}

/*
 * Sets up the Feign clients in the datasets client package once the Jackson setup has run, unless
 * the auto-configure-clients property is set to disable it. It also supplies one shared error
 * decoder for failed calls and a separate JSON mapper.
 */
package com.hcl.onetest.datasets.client.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.hcl.onetest.common.error.feign.GenericErrorDecoder;

import feign.codec.ErrorDecoder;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;

@Configuration
@AutoConfigureAfter(JacksonAutoConfiguration.class)
@ConditionalOnProperty(value = "com.hcl.onetest.datasets.client.auto-configure-clients", matchIfMissing = true)
@EnableFeignClients(basePackages = "com.hcl.onetest.datasets.client")
public class DatasetsClientAutoConfiguration {

   /**
    * Upper bound on how much of an error response body the decoder keeps as the error detail.
    */
   public static final int MAX_BODY_DETAIL_SIZE = 1024;

   /**
    * The decoder retries calls that fail with these statuses: 429 Too Many Requests and 509
    * Bandwidth Limit Exceeded.
    */
   protected static final Integer[] RETRYABLE_STATUSES = new Integer[] {HttpStatus.TOO_MANY_REQUESTS.value(),
         HttpStatus.TOO_MANY_REQUESTS.value(), HttpStatus.BANDWIDTH_LIMIT_EXCEEDED.value() };

   @Bean
   public ErrorDecoder genericErrorDecoder() {
      GenericErrorDecoder decoder = new GenericErrorDecoder();
      // Takes the error title from the X-OTS-Error-Message header and uses the body, capped at
      // MAX_BODY_DETAIL_SIZE, as the detail.
      decoder.withTitleHeaders("X-OTS-Error-Message").considerBodyAsDetail(true)
            .maxBodyDetailSize(MAX_BODY_DETAIL_SIZE).retryStatusCodes(RETRYABLE_STATUSES);
      // Frozen only after every setting above has been applied.
      decoder.freezeConfiguration();
      return decoder;
   }

   /**
    * With autowireCandidate false, this mapper is not injected into other beans by type, so it
    * does not replace the application's own ObjectMapper.
    */
   @Bean(name = "datasetFeignMaper", autowireCandidate = false)
   public ObjectMapper objectMapper() {
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.registerModule(new JavaTimeModule());
      // JavaTimeModule is registered by hand, and any further Jackson modules found on the
      // classpath are added to it.
      objectMapper.findAndRegisterModules();

      return objectMapper;
   }

}

package com.hcl.products.onetest.tam.client;

import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.SpringEncoder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

/**
 * FeignConfig specific for this api, provides the patch encoder.
 */
@Configuration
public class FeignConfiguration {

    /**
     * Get the feign patch request encoder
     *
     * @param messageConverters message converters
     * @return encoder
     */
    @Bean
    @Primary
    @Scope("prototype")
    Encoder feignPatchEncoder(
            ObjectFactory<HttpMessageConverters> messageConverters) {
        // The encoder chain is TamFormEncoder, then SpringFormEncoder, then SpringEncoder. The
        // outer layer handles MultipartFile arrays and passes everything else inward. Prototype
        // scope gives each injection point its own instance.
        return new TamFormEncoder(new SpringFormEncoder(new SpringEncoder(messageConverters)));
    }

}

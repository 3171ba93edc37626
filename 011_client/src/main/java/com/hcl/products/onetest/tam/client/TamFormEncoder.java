package com.hcl.products.onetest.tam.client;

import feign.RequestTemplate;
import feign.codec.Encoder;
import feign.form.ContentType;
import feign.form.FormEncoder;
import feign.form.MultipartFormContentProcessor;
import feign.form.spring.SpringManyMultipartFilesWriter;
import feign.form.spring.SpringSingleMultipartFileWriter;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.multipart.MultipartFile;

/**
 * Form encoder with added support of multipart file arrays.
 */
public class TamFormEncoder extends FormEncoder {

    /**
     * @param delegate the delegate
     */
    public TamFormEncoder(Encoder delegate) {
        super(delegate);

        // The multipart processor is fetched so that Spring MultipartFile writers can be
        // registered on it.
        var processor = (MultipartFormContentProcessor) getContentProcessor(ContentType.MULTIPART);
        // addFirstWriter puts each writer ahead of the existing ones. This writer handles single
        // MultipartFile values.
        processor.addFirstWriter(new SpringSingleMultipartFileWriter());
        // Registered last, so it ends up first and is tried before the single-file writer. It
        // handles collections of MultipartFile, which is what each map value below is.
        processor.addFirstWriter( new SpringManyMultipartFilesWriter());
    }

    /**
     * Override the encode message with support for the multipart files
     *
     * @param object   object
     * @param bodyType bodyType
     * @param template template
     */
    @Override
    public void encode(Object object, Type bodyType, RequestTemplate template) {
        // The match is on the exact declared body type, so only parameters declared as
        // MultipartFile[] take this path.
        if (bodyType.equals(MultipartFile[].class)) {
            MultipartFile[] files = (MultipartFile[]) object;

            //group files by parameter name
            Map<String, List<MultipartFile>> data = Arrays.stream(files)
                    .collect(Collectors.groupingBy(MultipartFile::getName));

            // Files sharing a part name become one list under that key. For example, three patches
            // named "files" give {"files": [a, b, c]}. The map is then encoded as a form, with
            // each list written by the many-files writer.
            super.encode(data, FormEncoder.MAP_STRING_WILDCARD, template);
        } else {
            // Other body types, including the JSON bodies, go unchanged through the normal form or
            // delegate encoding.
            super.encode(object, bodyType, template);
        }
    }
}

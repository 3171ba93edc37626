// Stand-in for com.hcl.onetest.common.error.feign.GenericErrorDecoder of the maker's shared library
// (not served): a Feign ErrorDecoder that turns an error response into a zalando Problem (title from
// the first configured header present, else the reason; detail from the body when asked, cut to
// maxBodyDetailSize), or a RetryableException for the configured status codes. Configured through
// chained calls, then frozen; written from its callers (002_client's DatasetsClientAutoConfiguration).
package com.hcl.onetest.common.error.feign;

import feign.Response;
import feign.RetryableException;
import feign.codec.ErrorDecoder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zalando.problem.Problem;
import org.zalando.problem.Status;

public class GenericErrorDecoder implements ErrorDecoder {

    private List<String> titleHeaders = List.of();
    private boolean bodyAsDetail;
    private int maxBodyDetailSize = Integer.MAX_VALUE;
    private Set<Integer> retryStatusCodes = Set.of();
    private boolean frozen;

    public GenericErrorDecoder withTitleHeaders(String... headers) {
        checkNotFrozen();
        this.titleHeaders = Arrays.asList(headers);
        return this;
    }

    public GenericErrorDecoder considerBodyAsDetail(boolean bodyAsDetail) {
        checkNotFrozen();
        this.bodyAsDetail = bodyAsDetail;
        return this;
    }

    public GenericErrorDecoder maxBodyDetailSize(int size) {
        checkNotFrozen();
        this.maxBodyDetailSize = size;
        return this;
    }

    public GenericErrorDecoder retryStatusCodes(Integer... codes) {
        checkNotFrozen();
        this.retryStatusCodes = new HashSet<>(Arrays.asList(codes));
        return this;
    }

    /** After this call the configuration can no longer change. */
    public void freezeConfiguration() {
        this.frozen = true;
    }

    @Override
    public Exception decode(String methodKey, Response response) {
        String title = titleFrom(response);
        String detail = bodyAsDetail ? bodyFrom(response) : null;
        if (retryStatusCodes.contains(response.status())) {
            return new RetryableException(response.status(), title, response.request().httpMethod(), null,
                    response.request());
        }
        Status status;
        try {
            status = Status.valueOf(response.status());
        } catch (IllegalArgumentException e) {
            status = Status.INTERNAL_SERVER_ERROR;
        }
        return Problem.builder().withStatus(status).withTitle(title).withDetail(detail).build();
    }

    private String titleFrom(Response response) {
        for (String header : titleHeaders) {
            Collection<String> values = response.headers().get(header);
            if (values != null && !values.isEmpty()) {
                return values.iterator().next();
            }
        }
        return response.reason();
    }

    private String bodyFrom(Response response) {
        if (response.body() == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try (Reader in = response.body().asReader(StandardCharsets.UTF_8)) {
            int c;
            while (body.length() < maxBodyDetailSize && (c = in.read()) != -1) {
                body.append((char) c);
            }
            return body.length() == 0 ? null : body.toString();
        } catch (IOException e) {
            return null;
        }
    }

    private void checkNotFrozen() {
        if (frozen) {
            throw new IllegalStateException("GenericErrorDecoder configuration is frozen");
        }
    }
}

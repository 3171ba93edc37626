/*
 * Binds a token handler to the current thread for the duration of one operation, and other code on
 * that thread reads it through get(). Nested calls put the outer handler back afterwards;
 * otherwise the binding is removed.
 */
package com.hcl.products.onetest.datasets.service.config.security;

import java.io.IOException;

/**
 * A container for executing feign operations on separate threads and subsequently applying the correct security
 * context.
 */
public class FeignOperation {

    private static final ThreadLocal<TokenHandler> threadKey = new ThreadLocal<>();

    private FeignOperation() {
    }

    public static <T> T execute(final TokenHandler withHandler, FeignRunner<T> runner) throws IOException {
        final TokenHandler parent = threadKey.get();
        threadKey.set(withHandler);
        try {
            return runner.execute();
        } finally {
            if (parent != null) {
                threadKey.set(parent);
            } else {
                // Removing rather than setting null leaves no thread-local entry behind on reused
                // threads.
                threadKey.remove();
            }
        }

    }

    protected static TokenHandler get() {
        return threadKey.get();
    }

    public interface FeignRunner<T> {
        T execute() throws IOException;
    }

}

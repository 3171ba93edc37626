package com.hcl.products.onetest.datasets.service.metrics;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Accumulates timing information in thread local variables and dumps them out in a Server-Timing HTTP response header.
 */
@Component
@Order(1)
@ConfigurationProperties(prefix = "com.hcl.products.onetest.datasets.timing")
public class ServerTimingFilter extends OncePerRequestFilter {
    /**
     * Holds the timing of the request on this thread. It must be removed after each request,
     * because pooled threads would otherwise leak it into the next request.
     */
    static final ThreadLocal<ServerTiming> localThreadTimer = new ThreadLocal<>();
    /**
     * Bound from com.hcl.products.onetest.datasets.timing.enabled, and true by default.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response,
                                    final FilterChain filterChain) throws ServletException, IOException {
        if (!enabled) {
            filterChain.doFilter(request, response);
            return;
        }

        // chain server timing from previous call
        String chainingHeaders = request.getHeader(ServerTiming.SERVER_TIMING_HEADER);

        // The response is wrapped so that the body is buffered, which lets the header be added
        // after the chain has run but before the original response is committed.
        HttpServletResponseCopier responseWrapper = new HttpServletResponseCopier(response);

        // store timings in local scope
        ServerTiming timer = new ServerTiming();
        // This must be set before the chain runs so that the timing proxy finds it on this thread.
        localThreadTimer.set(timer);

        // If the chain throws, "total" is never stopped and is dumped without a duration. The
        // finally block still writes the header and clears the thread local.
        try {
            // automatically count total time
            Metric totalTime = timer.start("total");

            // do the actual work
            filterChain.doFilter(request, responseWrapper);

            // done
            totalTime.stop();
        } finally {
            // render everything to buffer
            responseWrapper.flushBuffer();

            // dump timings into HTTP response
            timer.dump(response, chainingHeaders);

            // clean up
            localThreadTimer.remove();

            // push original response to sender
            responseWrapper.reallyFlush();
        }
    }

    /**
     * This always returns a timing and never returns null.
     */
    public static ServerTiming getCurrentTiming() {
        ServerTiming timing = localThreadTimer.get();

        // no timer on this thread, return a no-op
        if (timing == null) {
            // This no-op timing is not stored in the thread local, so each call without a request
            // timing builds a fresh one and nothing accumulates.
            timing = new ServerTiming() {
                @Override
                public Metric start(final String name) {
                    return new Metric(name) {
                        @Override
                        public String getName() {
                            return name;
                        }

                        @Override
                        public Duration getDuration() {
                            return null;
                        }

                        @Override
                        public void stop() throws IllegalStateException {
                            // no-op
                        }
                    };
                }
            };
        }

        return timing;
    }

}

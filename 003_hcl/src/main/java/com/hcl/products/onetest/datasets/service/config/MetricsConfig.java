/*
 * Registers a "timing" bean of type IServerTiming and the ServerTimingFilter that collects timings
 * for each request. When the timing-enabled property is "true", the bean is a proxy that forwards
 * each call to the current thread's ServerTiming. Otherwise a plain ServerTiming is registered as
 * the fallback.
 */
package com.hcl.products.onetest.datasets.service.config;

import com.hcl.products.onetest.datasets.service.metrics.IServerTiming;
import com.hcl.products.onetest.datasets.service.metrics.ServerTiming;
import com.hcl.products.onetest.datasets.service.metrics.ServerTimingFilter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MetricsConfig {

    @Bean(name = "timing")
    @ConditionalOnProperty(name = "com.hcl.products.onetest.datasets.timing.enabled", havingValue = "true")
    static IServerTiming createTiming() {
        // The proxy calls ServerTimingFilter.getCurrentTiming() on every call, so one singleton
        // bean reaches the timer of whichever request thread is running, and gets a no-op timer
        // outside a filtered request.
        return (IServerTiming) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class<?>[] { IServerTiming.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                        return method.invoke(ServerTimingFilter.getCurrentTiming(), args);
                    }
                });
    }

    @Bean(name = "timing")
    @ConditionalOnMissingBean(IServerTiming.class)
    static IServerTiming mockTiming() {
        // This fallback is a single instance tied to no request, and the filter never dumps it.
        return new ServerTiming();
    }

    @Bean
    protected ServerTimingFilter tracingFilter() {
        return new ServerTimingFilter();
    }
}

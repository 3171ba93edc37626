/*
 * Manages one lazily created Camel context and checks Kafka connectivity. getCamelContext builds
 * and starts the context on its first call, and its getEndpoint override passes each endpoint
 * through decorate. decorate caches one proxy per endpoint in endPointProxyMap, so that polling
 * consumers created through it get no-op exception handlers. testTransport works apart from the
 * context: it opens plain Kafka consumers against the configured bootstrap servers and lists their
 * topics. dispose undoes getCamelContext by stopping and removing routes, clearing the proxy cache
 * and stopping the context.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.config.Config;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.apache.camel.core.osgi.OsgiDefaultCamelContext;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.spi.ExceptionHandler;
import org.apache.camel.support.EventDrivenPollingConsumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;

/**
 * Provides facilities for accessing Camel objects in a controlled way.
 */
public class KafkaCamelConnectionHelper {

    final static Logger log = Logger.getLogger(KafkaCamelConnectionHelper.class.getName());
    
    /**
     * Null until the first getCamelContext call; dispose stops the context but leaves this
     * reference set.
     */
    private DefaultCamelContext context;
    /**
     * Maps each original endpoint to its proxy, so repeated lookups of the same endpoint return
     * the same proxy. getEndpoint can be called on the context from any thread, outside the
     * getCamelContext lock.
     */
    private final Map<Endpoint, Endpoint> endPointProxyMap = new ConcurrentHashMap<Endpoint, Endpoint>();

    /**
     * Get the Camel context, creating and starting it on first use. Endpoints
     * obtained from the context are wrapped so that event driven polling
     * consumers silently ignore exceptions.
     * 
     * @return The Camel context.
     */
    public synchronized CamelContext getCamelContext() throws Exception {

        if (context == null) {
            // Created lazily under the method lock, so only one context exists per helper. Inside
            // OSGi it resolves through this plugin's bundle; outside OSGi (no activator) it is a
            // plain context on this plugin's class loader, as the Camel transport's.
            if (Activator.getDefault() != null) {
                // Both branches override getEndpoint the same way, so either kind of context hands
                // out decorated endpoints.
                context = new OsgiDefaultCamelContext(Activator.getDefault().getBundle().getBundleContext()) {
                    @Override
                    public Endpoint getEndpoint(String uri) {
                        return decorate(super.getEndpoint(uri));
                    }
                };
            } else {
                context = new DefaultCamelContext() {
                    @Override
                    public Endpoint getEndpoint(String uri) {
                        return decorate(super.getEndpoint(uri));
                    }
                };
                context.setApplicationContextClassLoader(getClass().getClassLoader());
            }

            context.start();
        }
        return context;
    }

    /**
     * Returns the cached proxy when one exists. Otherwise it builds a proxy that implements only
     * the Endpoint interface, defined in the endpoint's own class loader, and stores it.
     */
    private Endpoint decorate(final Endpoint endpoint) {
        Endpoint endpointProxy = null;
        try {

            if (endPointProxyMap.containsKey(endpoint)) {
                endpointProxy = endPointProxyMap.get(endpoint);
            } else {

                endpointProxy = (Endpoint) Proxy.newProxyInstance(endpoint.getClass().getClassLoader(), new Class[] { Class.forName("org.apache.camel.Endpoint") }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
                        // Every call is forwarded to the real endpoint. Only results that are
                        // EventDrivenPollingConsumer instances are altered: both their interrupted
                        // and general exception handlers are replaced, so errors while polling are
                        // discarded.
                        Object o = method.invoke(endpoint, args);
                        if (o instanceof EventDrivenPollingConsumer) {
                            EventDrivenPollingConsumer edpc = (EventDrivenPollingConsumer) o;

                            edpc.setInterruptedExceptionHandler(new NoOpExceptionHandler());
                            edpc.setExceptionHandler(new NoOpExceptionHandler());
                        }
                        return o;
                    }
                });

                endPointProxyMap.put(endpoint, endpointProxy);
            }

            return endpointProxy;
        } catch (Exception e) {
            // return original
            log.log(Level.WARNING, "Unable to decorate PollingConsumer.");
            // Any failure while building the proxy, such as the reflective interface lookup, falls
            // back to the undecorated endpoint. That endpoint is not cached, so the next lookup
            // tries again.
            return endpoint;
        }
    }

    /**
     * Opens up to two short-lived consumers, one per bootstrap server, lists the topics on each
     * and prints them to standard output. Only failure text goes into buffer. Any exception from
     * creating a consumer or listing topics makes it return false; otherwise it returns true, even
     * when no topics are found.
     */
    public boolean testTransport(final Config transportConfiguration, final StringBuilder buffer) {
        KafkaCamelURIHelper uriHelper = new KafkaCamelURIHelper(transportConfiguration);

        final Properties props = uriHelper.asNative();
        String bootstrapServers = props.getProperty("bootstrap.servers");
        // For example "h1:9092,h2:9092,h3:9092" yields three entries, but only the first two are
        // ever contacted. A single server leaves broker2 empty and unused.
        List<String> brokers = Arrays.asList(bootstrapServers.split(","));
        
        final Properties broker1 = new Properties();
        final Properties broker2 = new Properties();
        
        broker1.put("bootstrap.servers", brokers.get(0));
        // Each check uses a new random group id rather than a configured one, with byte array
        // deserializers for both keys and values.
        broker1.put("group.id", UUID.randomUUID().toString());
        broker1.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
        broker1.put("key.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");

        KafkaConsumer<String, String> consumer1 = null;
        KafkaConsumer<String, String> consumer2 = null;

        if (brokers.size() > 1) {
            broker2.put("bootstrap.servers", brokers.get(1));
            broker2.put("group.id", UUID.randomUUID().toString());
            broker2.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
            broker2.put("key.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
        }

        // For OAUTHBEARER, the security settings are copied from the native properties built by
        // KafkaCamelURIHelper. The login callback handler is read under the additionalProperties
        // prefix but set under the plain Kafka key. Any other auth value, including the None
        // default, leaves both consumers without SASL settings.
        if (KafkaAuthType.OAUTHBEARER.equals(KafkaAuthType.valueOf(transportConfiguration.getString("Auth", KafkaAuthType.None.name())))) {
            broker1.put("security.protocol", props.getProperty("security.protocol"));
            broker1.put("sasl.mechanism", props.getProperty("sasl.mechanism"));
            broker1.put("sasl.jaas.config", props.getProperty("sasl.jaas.config"));
            broker1.put("sasl.login.callback.handler.class", props.getProperty("additionalProperties.sasl.login.callback.handler.class"));
            if (brokers.size() > 1) {
                broker2.put("security.protocol", props.getProperty("security.protocol"));
                broker2.put("sasl.mechanism", props.getProperty("sasl.mechanism"));
                broker2.put("sasl.jaas.config", props.getProperty("sasl.jaas.config"));
                broker2.put("sasl.login.callback.handler.class", props.getProperty("additionalProperties.sasl.login.callback.handler.class"));
                
            }
        }
        try {
            consumer1 = new KafkaConsumer<String, String>(broker1);
            Map<String, List<PartitionInfo>> topicInfoFromConsumer1 = consumer1.listTopics();
            Map<String, List<PartitionInfo>> topicInfoFromConsumer2 = null;

            if (brokers.size() > 1) {
                consumer2 = new KafkaConsumer<String, String>(broker2);
                topicInfoFromConsumer2 = consumer2.listTopics();
            }

            // The no-topics message is printed only when the first list is empty and the second is
            // absent or empty. Otherwise each non-empty result is printed with its broker address.
            if (topicInfoFromConsumer1.isEmpty() && (topicInfoFromConsumer2 == null || topicInfoFromConsumer2.isEmpty())) {
                System.out.println(GHMessages.KafkaCamelConnectionHelper_NoTopics);
            } else {
                if (!topicInfoFromConsumer1.isEmpty()) {
                    System.out.print(MessageFormat.format(GHMessages.KafkaCamelConnectionHelper_FoundTopics, topicInfoFromConsumer1.size()));
                    System.out.println(" --> " + brokers.get(0));
                    topicInfoFromConsumer1.forEach((k, v) -> System.out.println(k + " [ "+GHMessages.KafkaCamelConnectionHelper_NumberOfPartition + v.size()+" ]"));
                }
                if (topicInfoFromConsumer2 != null && !topicInfoFromConsumer2.isEmpty()) {
                    System.out.print(MessageFormat.format(GHMessages.KafkaCamelConnectionHelper_FoundTopics, topicInfoFromConsumer2.size()));
                    System.out.println(" --> " + brokers.get(1));
                    topicInfoFromConsumer2.forEach((k, v) -> System.out.println(k + " [ " + GHMessages.KafkaCamelConnectionHelper_NumberOfPartition + v.size() + " ]"));
                }

            }
        } catch (Exception e) {
            buffer.append(MessageFormat.format(GHMessages.KafkaCamelConnectionHelper_Coonectionfailed, e.getMessage()));
            return false;
        } finally {
            if (consumer1 != null) {
                consumer1.close();
            }
            if (consumer2 != null) {
                consumer2.close();
            }
        }

        return true;
    }

    /**
     * Stops and removes all routes of the Camel context, then stops the
     * context itself.
     */
    public void dispose() throws Exception {

        // Does nothing when getCamelContext was never called.
        if (context != null) {
            List<Route> monitoredRoutes = context.getRoutes();
            for (Route route : monitoredRoutes) {
                String monitoredRouteID = route.getId();
                // Stopping, removing and removing the service each have their own try, so a
                // failure on one route is logged and the remaining steps and routes still run.
                try {
                    context.stopRoute(monitoredRouteID);
                } catch (Exception e) {
                    log.log(Level.WARNING, "Problem stopping route.", e);
                }
                try {
                    context.removeRoute(monitoredRouteID);
                } catch (Exception e) {
                    log.log(Level.WARNING, "Problem removing route.", e);
                }
                try {
                    context.removeService(monitoredRouteID);
                } catch (Exception e) {
                    log.log(Level.WARNING, "Problem removing service.", e);
                }

            }
            try {
                // The proxy cache is cleared before the context stops, so cached proxies for this
                // context's endpoints are not handed out again.
                this.endPointProxyMap.clear();
                context.stop();
            } catch (Exception e) {
                log.log(Level.WARNING, "Problem stopping context.", e);
            }

        }
    }

    /**
     * Handler whose three overloads all discard the exception; the endpoint proxies install it on
     * event driven polling consumers.
     */
    static class NoOpExceptionHandler implements ExceptionHandler {
        @Override
        public void handleException(Throwable exception) {
        }

        @Override
        public void handleException(String message, Throwable exception) {
        }

        @Override
        public void handleException(String message, Exchange exchange, Throwable exception) {
        }
    }
}

/*
 * Turns a transport configuration into Camel Kafka endpoint URIs for producing and consuming, plus
 * one set of plain Kafka client properties. The constructor reads advanced ProducerURI and
 * ConsumerURI strings, or the separate Host, Port, proxy and auth settings when both URIs are
 * blank. Each path fills a sorted parameter map, adds the base and SSL options, copies the map
 * into nativeProperties under Kafka names and then flattens it into a query string. forProducer
 * and forConsumer later join a broker segment, those query strings and fixed extras into full
 * URIs. forProducer checks the topic against topicInfo, which only topicDetails fills, so
 * topicDetails must succeed first.
 */
package com.hcl.products.test.it.kafka;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;

/**
 * Builds Camel Kafka endpoint URIs and native Kafka client properties from a transport configuration.
 */
public class KafkaCamelURIHelper {
    final static Logger log = Logger.getLogger(KafkaCamelURIHelper.class.getName());

    /**
     * Fixed producer options appended last to every producer URI; parameters with the same names
     * are stripped from advanced URIs so they never appear twice.
     */
    private static final String PRODUCER_EXTRAS = "&maxInFlightRequest=1&valueSerializer=org.apache.kafka.common.serialization.ByteArraySerializer&keySerializer=org.apache.kafka.common.serialization.ByteArraySerializer&requestTimeoutMs=100000&lingerMs=0";
    /**
     * The two %s slots take the group id and the offset-reset policy, in that order, as passed by
     * forConsumer.
     */
    private static final String CONSUMER_EXTRAS = "&groupId=%s&autoOffsetReset=%s&valueDeserializer=org.apache.kafka.common.serialization.ByteArrayDeserializer&keyDeserializer=org.apache.kafka.common.serialization.ByteArrayDeserializer&maxPollRecords=1";
    /**
     * Read once when the class loads; the system property replaces the whole suffix, so its value
     * must start with '&' to remain a separate query parameter.
     */
    private static final String ISOLATION_LEVEL = System.getProperty("zaldarex.kafka.consumer.extra", "&additionalProperties.isolation.level=read_committed");

    /**
     * Query strings of the form &key=value, built once in the constructor; both hold the same
     * string when settings come from the separate fields.
     */
    private String producerParams;
    private String consumerParams;

    private Properties nativeProperties;
    /**
     * Each broker field holds a ready query start such as ?brokers=host:9092; normalBroker, used
     * when goDirect is false, is the proxy if one is configured, otherwise the direct broker, and
     * in URI mode it is whichever broker was extracted last.
     */
    private String producerBroker;
    private String consumerBroker;
    private String normalBroker;
    /**
     * Cache of the cluster's topics and their partitions; stays null until topicDetails runs.
     */
    private Map<String, List<PartitionInfo>> topicInfo;

    public KafkaCamelURIHelper(Config transportConfiguration) {
        String producerConfigUri = transportConfiguration.getString("ProducerURI", null);
        String consumerConfigUri = transportConfiguration.getString("ConsumerURI", null);

        nativeProperties = new Properties();

        String bootstrapServers = "";
        // The two URI branches run independently, so both may apply; in every branch the parameter
        // build must come before updateWithBaseParamsAndSSL, which reads the securityProtocol it
        // may set, and both before buildNativeVersion so the native copy holds every entry.
        if (!StringUtils.isBlankOrNull(producerConfigUri)) {
            final Map<String, String> producerParameters = new TreeMap<>(); //sorted parameter order
            buildParametersFromURI(producerParameters, producerConfigUri, true);
            updateWithBaseParamsAndSSL(producerParameters, transportConfiguration);
            // Both URI branches write into the same nativeProperties, so for a key present in
            // both, the consumer value wins.
            buildNativeVersion(producerParameters);

            producerParams = getParams(producerParameters);
            // substring(9) drops the nine-character ?brokers= prefix, e.g. ?brokers=h1:9092 gives
            // h1:9092; each branch adds a trailing comma, so two branches yield h1:9092,h2:9092,
            // as the list.
            bootstrapServers += normalBroker.substring(9) + ",";
        }

        if (!StringUtils.isBlankOrNull(consumerConfigUri)) {
            final Map<String, String> consumerParameters = new TreeMap<>(); //sorted parameter order
            buildParametersFromURI(consumerParameters, consumerConfigUri, false);
            updateWithBaseParamsAndSSL(consumerParameters, transportConfiguration);
            buildNativeVersion(consumerParameters);

            consumerParams = getParams(consumerParameters);
            bootstrapServers += normalBroker.substring(9) + ",";
        }

        // The field-based settings apply only when neither advanced URI is given, and then
        // producer and consumer share one query string.
        if (StringUtils.isBlankOrNull(consumerConfigUri) && StringUtils.isBlankOrNull(producerConfigUri)) {
            final Map<String, String> configParameters = new TreeMap<>(); //sorted parameter order
            buildParametersFromConfig(configParameters, transportConfiguration);
            updateWithBaseParamsAndSSL(configParameters, transportConfiguration);
            buildNativeVersion(configParameters);

            producerParams = getParams(configParameters);
            consumerParams = producerParams;
            bootstrapServers += normalBroker.substring(9) + ",";
        }

        // Set last so it replaces any bootstrap.servers the parameter copy wrote.
        nativeProperties.put("bootstrap.servers", bootstrapServers);
    }

    /**
     * The TreeMap input makes the output alphabetical, e.g. {clientId=a, autoCommitOnStop=true}
     * yields &autoCommitOnStop=true&clientId=a; an empty map yields an empty string.
     */
    private String getParams(Map<String, String> parameters) {
        final StringBuilder format = new StringBuilder();
        parameters.entrySet().stream()
                .forEach(e -> format.append(new StringBuilder("&").append(e.getKey()).append("=").append(e.getValue()).toString()));
        return format.toString();
    }

    /**
     * Parses only the query part of an advanced URI; text between kafka: and ? is ignored, since
     * the topic is supplied when a URI is built.
     */
    private void buildParametersFromURI(Map<String, String> parameters, String configUri, boolean isProducer) {
        if (configUri.startsWith("kafka:")) {
            if (configUri.indexOf('?') != -1) {
                Arrays.stream(configUri.substring(configUri.indexOf('?') + 1).split(Pattern.quote("&")))
                        .forEach(param -> {
                            // Splitting at the first '=' keeps values that themselves contain '=',
                            // such as JAAS settings; a parameter with no '=' is dropped.
                            final String[] kvPair = param.split("=", 2);
                            if (kvPair.length == 2) {
                                parameters.put(kvPair[0], kvPair[1]);
                            }
                        });
                // Now remove the default parameters
                Arrays.stream(PRODUCER_EXTRAS.substring(1).split(Pattern.quote("&")))
                        .forEach(param -> parameters.remove(param.split("=")[0]));
                // Removing the keys of both extras lists means a user value for any of them is
                // replaced by the fixed extras appended in forProducer and forConsumer.
                Arrays.stream(CONSUMER_EXTRAS.substring(1).split(Pattern.quote("&")))
                        .forEach(param -> parameters.remove(param.split("=")[0]));
            }
            //Extract the brokers param
            if (isProducer) {
                // brokers is taken out of the map so it does not repeat among the parameters; it
                // becomes the leading ?brokers= segment instead.
                producerBroker = new StringBuilder("?brokers=").append(parameters.remove("brokers")).toString();
                normalBroker = producerBroker;
            } else {
                consumerBroker = new StringBuilder("?brokers=").append(parameters.remove("brokers")).toString();
                normalBroker = consumerBroker;
            }
        } else {
            throw new IllegalArgumentException("Advanced URI must begin with 'kafka:'");
        }
    }

    private void buildParametersFromConfig(Map<String, String> parameters, Config transportConfiguration) {
        // Without a Port value the port defaults to 9092; a missing Host still yields
        // ?brokers=:9092.
        producerBroker = new StringBuilder("?brokers=").append(transportConfiguration.getString("Host", "")).append(":").append(transportConfiguration.getString("Port", "9092")).toString();

        consumerBroker = producerBroker;
        final String proxyHost = transportConfiguration.getString("ProxyHost", null);
        // With a proxy set, non-direct URIs and bootstrap.servers use the proxy address while
        // goDirect URIs keep Host and Port.
        if (!StringUtils.isEmptyOrNull(proxyHost)) {
            normalBroker = new StringBuilder("?brokers=").append(proxyHost).append(":").append(transportConfiguration.getString("ProxyPort", "")).toString();
        } else {
            normalBroker = producerBroker;
        }
        parameters.put("clientId", transportConfiguration.getString("ClientId", ""));

        // valueOf throws IllegalArgumentException for an Auth value that matches no constant name.
        final KafkaAuthType authType = KafkaAuthType.valueOf(transportConfiguration.getString("Auth", KafkaAuthType.None.name()));
        if (authType != KafkaAuthType.None) {
            if (authType.equals(KafkaAuthType.PLAIN)) {
                parameters.put("saslJaasConfig", String.format("org.apache.kafka.common.security.plain.PlainLoginModule required username=\"%s\" password=\"%s\";", transportConfiguration.getString("User"), GeneralUtils.getPlainTextPassword(transportConfiguration.getString("Pwd"))));
            }
            if (authType.equals(KafkaAuthType.SCRAMSHA256) || authType.equals(KafkaAuthType.SCRAMSHA512)) {
                parameters.put("saslJaasConfig", String.format("org.apache.kafka.common.security.scram.ScramLoginModule required username=\"%s\" password=\"%s\";", transportConfiguration.getString("User"), GeneralUtils.getPlainTextPassword(transportConfiguration.getString("Pwd"))));
            }

            if (authType.equals(KafkaAuthType.OAUTHBEARER)) {
                parameters.put("saslJaasConfig", String.format("org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule required oauth.client.id=\"%s\" oauth.client.secret=\"%s\" oauth.token.endpoint.uri=\"%s\";", transportConfiguration.getString("OAuthClientId"), GeneralUtils.getPlainTextPassword(transportConfiguration.getString("ClientSecret")), transportConfiguration.getString("TokenEndPoint")));
                // The additionalProperties prefix passes this through Camel; topicDetails renames
                // it to the plain Kafka key for its own consumer.
                parameters.put("additionalProperties.sasl.login.callback.handler.class", "io.strimzi.kafka.oauth.client.JaasClientOauthLoginCallbackHandler");
            }

            // Plaintext SASL here; updateWithBaseParamsAndSSL upgrades it to SASL_SSL when SSL is
            // enabled.
            parameters.put("securityProtocol", "SASL_PLAINTEXT");
            parameters.put("saslMechanism", authType.toString());
        }
    }

    private void updateWithBaseParamsAndSSL(Map<String, String> parameters, Config transportConfiguration) {
        // Added on every path; the property map turns it into enable.auto.commit=true in the
        // native properties.
        parameters.put("autoCommitOnStop", "true");
        // override with values from configured items
        final SslSettings sslSettings = SslSettings.fromConfig(transportConfiguration);
        if (sslSettings.isUseSsl()) {
            final AuthenticationManager aM = AuthenticationManager.getInstance();

            final IdentityStoreResource trustStore = aM.getIdentityStore(sslSettings.getClientTrustStoreId());
            // Without a configured trust store the built-in key store path and password are used,
            // so SSL always gets a trust store; a client key store is added only when one is
            // configured.
            parameters.put("sslTruststoreLocation", trustStore != null ? trustStore.getName() : AuthenticationManager.getInbuiltKeyStorePath());
            parameters.put("sslTruststorePassword", trustStore != null ? trustStore.getPassword() : AuthenticationManager.getInbuiltKeyStorePassword());

            final IdentityStoreResource keyStore = aM.getIdentityStore(sslSettings.getClientIdentityStoreId());
            if (keyStore != null) {
                parameters.put("sslKeystoreLocation", keyStore.getName());
                parameters.put("sslKeystorePassword", keyStore.getPassword());
            }
            // Keeps SASL when auth already chose it, so SASL_PLAINTEXT becomes SASL_SSL, while no
            // auth gives plain SSL.
            if ("SASL_PLAINTEXT".equals(parameters.get("securityProtocol")) || "SASL_SSL".equals(parameters.get("securityProtocol"))) {
                parameters.put("securityProtocol", "SASL_SSL");
            } else {
                parameters.put("securityProtocol", "SSL");
            }
        }
    }

    /**
     * Maps Camel option names to Kafka client property names; keys not listed pass through
     * unchanged, and a few map to themselves.
     */
    private static final Map<String, Object> kafkaPropertyMap = Stream.of(
            new AbstractMap.SimpleEntry<>("brokers", "bootstrap.servers"),
            new AbstractMap.SimpleEntry<>("securityProtocol", "security.protocol"),
            new AbstractMap.SimpleEntry<>("groupId", "group.id"),
            new AbstractMap.SimpleEntry<>("sslKeystoreLocation", "ssl.keystore.location"),
            new AbstractMap.SimpleEntry<>("sslKeystorePassword", "ssl.keystore.password"),
            new AbstractMap.SimpleEntry<>("sslTruststoreLocation", "ssl.truststore.location"),
            new AbstractMap.SimpleEntry<>("sslTruststorePassword", "ssl.truststore.password"),
            new AbstractMap.SimpleEntry<>("sslEndpointAlgorithm", "ssl.endpoint.identification.algorithm"),
            new AbstractMap.SimpleEntry<>("clientId", "client.id"),
            new AbstractMap.SimpleEntry<>("autoOffsetReset", "autoOffsetReset"),
            new AbstractMap.SimpleEntry<>("maxPollRecords", "maxPollRecords"),
            new AbstractMap.SimpleEntry<>("autoCommitOnStop", "enable.auto.commit"),
            new AbstractMap.SimpleEntry<>("breakOnFirstError", "breakOnFirstError"),
            new AbstractMap.SimpleEntry<>("saslMechanism", "sasl.mechanism"),
            new AbstractMap.SimpleEntry<>("saslJaasConfig", "sasl.jaas.config")
    ).collect(entriesToMap());

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key and NullPointerException on
     * a null value, so every entry fed to it needs a distinct key and a non-null value.
     */
    public static <K, U> Collector<Map.Entry<? extends K, ? extends U>, ?, Map<K, U>> entriesToMap() {
        return Collectors.toMap(e -> e.getKey(), e -> e.getValue());
    }

    private void buildNativeVersion(Map<String, String> parameters) {
        // e.g. sslTruststoreLocation=/x is stored as ssl.truststore.location=/x; every value is
        // stored as a string.
        parameters.forEach((key, value) -> nativeProperties.put(kafkaPropertyMap.getOrDefault(key, key), String.valueOf(value)));
    }

    public PairValue<String, Map<String, Object>> forProducer(A3Message message, boolean goDirect) throws GHException {
        Map<String, Object> headers = new HashMap<>();
        try {
            // A PartitionId that is not an integer raises NumberFormatException, which the catch
            // below wraps in a GHException.
            String partitionKey = RITKafkaConstants.getStringFieldValue(message, "PartitionId");
            if (partitionKey != null && !partitionKey.isEmpty()) {
                headers.put("kafka.PARTITION_KEY", Integer.parseInt(partitionKey));
            }
            byte[] kafkaMessageKey = KafkaFormatter.getBytesFromMessageBody(message.getBody(), "key");
            // An empty key, which getBytesFromMessageBody returns for a blank field, is treated
            // the same as no key.
            if (kafkaMessageKey != null && kafkaMessageKey.length != 0) {
                headers.put("kafka.KEY", kafkaMessageKey);
            }
            String topic = RITKafkaConstants.getStringFieldValue(message, "Topic");
            // getTopicInfo stays null until topicDetails has run, so every topic is rejected
            // before then; this GHException is also caught below and rewrapped with the
            // action-failed message.
            if ((topic == null) || topic.isEmpty() || getTopicInfo() == null || !getTopicInfo().containsKey(topic)) {
                throw new GHException(GHMessages.KafkaTopic_IsNotAvailable + " [" + topic + "]");
            }
            // The URI path built below is fixed text, so the target topic comes only from this
            // header.
            headers.put("kafka.OVERRIDE_TOPIC", topic);

        } catch (Exception e) {
            log.log(Level.SEVERE, GHMessages.KafkaTransport_camelKafkaActionFailed, e);
            throw new GHException(GHMessages.KafkaTransport_camelKafkaActionFailed + e, e);
        }

        // e.g. kafka:unusused?brokers=h:9092&autoCommitOnStop=true&maxInFlightRequest=1..., with
        // the fixed extras always last.
        return PairValue.of(
                new StringBuilder("kafka:").append("unusused").append(goDirect ? producerBroker : normalBroker).append(producerParams)
                        .append(PRODUCER_EXTRAS)
                        .toString(), headers);
    }

    public String forConsumer(String topic, String groupId, String autoOffsetReset, boolean goDirect) {
        // Order is topic, broker segment, formatted extras, configured params, then the isolation
        // suffix, e.g.
        // kafka:orders?brokers=h:9092&groupId=g&autoOffsetReset=earliest...&autoCommitOnStop=true&additionalProperties.isolation.level=read_committed.
        return new StringBuilder("kafka:").append(topic).append(goDirect ? consumerBroker : normalBroker).append(String.format(CONSUMER_EXTRAS, groupId, autoOffsetReset)).append(consumerParams).append(ISOLATION_LEVEL).toString();
    }

    public Properties asNative() {
        // Returns the field itself, so a caller that changes it changes this helper's native
        // settings too.
        return nativeProperties;
    }

    /**
     * Builds Topic detailed list for all available topic details in Kafka Server
     */
    public Map<String, List<PartitionInfo>> topicDetails(Config transportConfiguration) {
        // Fetches only when the cache is null or empty, so an empty result is fetched again on the
        // next call.
        if (topicInfo == null || topicInfo.isEmpty()) {
            // A fresh helper is built so the extra consumer keys below go into its properties and
            // not into this instance's.
            KafkaCamelURIHelper uriHelper = new KafkaCamelURIHelper(transportConfiguration);
            Properties props = uriHelper.asNative();
            // A random group id keeps this listing consumer out of any existing consumer group.
            props.put("group.id", UUID.randomUUID().toString());
            props.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
            props.put("key.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
            // For OAuth the callback handler, stored under Camel's additionalProperties prefix, is
            // moved to the plain Kafka key the native client reads.
            if (KafkaAuthType.OAUTHBEARER.equals(KafkaAuthType.valueOf(transportConfiguration.getString("Auth", KafkaAuthType.None.name())))
                    && props.getProperty("additionalProperties.sasl.login.callback.handler.class") != null) {
                props.put("sasl.login.callback.handler.class", props.getProperty("additionalProperties.sasl.login.callback.handler.class"));
                props.remove("additionalProperties.sasl.login.callback.handler.class");
            }
            KafkaConsumer<String, String> consumer = null;
            try {
                consumer = new KafkaConsumer<>(props);
                // Failures creating the consumer or listing topics propagate to the caller, while
                // the finally block still closes a consumer that was created.
                topicInfo = consumer.listTopics();
            } finally {
                if (consumer != null) {
                    consumer.close();
                }
            }
        }
        return topicInfo;
    }

    public Map<String, List<PartitionInfo>> getTopicInfo() {
        return topicInfo;
    }
}

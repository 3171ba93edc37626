/*
 * Checks two configuration paths of the Kafka transport. First, KafkaCamelURIHelper turns a saved
 * SCRAM-SHA-512 auth type, user and Base64 password into the Kafka client's SASL and bootstrap
 * properties. Second, a consumer parameter stored in a Parameters child survives a
 * KafkaConsumerMessagingPane restoreState followed by saveState.
 */
package com.hcl.products.test.it.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.hcl.products.test.it.kafka.gui.KafkaConsumerMessagingPane;
import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;

class KafkaConfigurationTest {

    @Test
    void saslSettingsComeFromTheAuthType() {
        Config config = new SimpleXMLConfig();
        config.set("Host", "127.0.0.1");
        config.set("Auth", KafkaAuthType.SCRAMSHA512);
        config.set("User", "alice");
        // The password is stored Base64-encoded; the JAAS line checked below holds it decoded.
        config.set("Pwd", Base64.getEncoder().encodeToString("secret".getBytes()));
        Properties client = new KafkaCamelURIHelper(config).asNative();
        assertEquals("SCRAM-SHA-512", client.getProperty("sasl.mechanism"));
        // SASL with no SSL settings gives SASL_PLAINTEXT.
        assertEquals("SASL_PLAINTEXT", client.getProperty("security.protocol"));
        assertTrue(client.getProperty("sasl.jaas.config").contains("ScramLoginModule required username=\"alice\" password=\"secret\""));
        // No port was set, so the host gets 9092; the trailing comma is part of the produced list.
        assertEquals("127.0.0.1:9092,", client.getProperty("bootstrap.servers"));
    }

    @Test
    void consumerParametersSurviveSaveAndRestore() {
        Config config = new SimpleXMLConfig();
        // createNew only builds the child; addChild below attaches it where restoreState looks for
        // it.
        Config parameters = config.createNew("Parameters");
        MessageProperty.serialiseMessageProperties(parameters,
                new MessageProperty[] { new MessageProperty("max.poll.records", NativeTypes.STRING.getType(), "5") }, "Parameters");
        config.addChild(parameters);
        KafkaConsumerMessagingPane pane = new KafkaConsumerMessagingPane(new TagSupport());
        pane.restoreState(config);
        Config saved = new SimpleXMLConfig();
        pane.saveState(saved);
        // The first saved entry keeps the parameter's name and value.
        MessageProperty[] restored = MessageProperty.getMessageProperties(saved.getChild("Parameters"));
        assertEquals("max.poll.records", restored[0].getName());
        assertEquals("5", restored[0].getValue());
    }
}

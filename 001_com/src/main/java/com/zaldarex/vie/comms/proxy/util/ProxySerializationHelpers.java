/*
 * Serializers for the two protocol buffer message types exchanged with the server, registrations
 * and configurations, each writing a message to a stream and parsing one back.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.ObjectCommunicator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How registrations and configurations go on the wire: as protocol buffer messages.
 */
public final class ProxySerializationHelpers {

    private ProxySerializationHelpers() {
    }

    public static class RegistrationSerializer implements ObjectCommunicator.Serializer<Proxy.Registration> {
        @Override
        public void write(Proxy.Registration message, OutputStream out) throws IOException {
            message.writeTo(out);
        }

        @Override
        public Proxy.Registration read(InputStream in) throws IOException {
            // parseFrom reads the stream to its end, so a stream should carry just one message. A
            // malformed message throws InvalidProtocolBufferException, which is an IOException;
            // the configuration reader below behaves the same.
            return Proxy.Registration.parseFrom(in);
        }
    }

    public static class ConfigurationSerializer implements ObjectCommunicator.Serializer<Proxy.Configuration> {
        @Override
        public void write(Proxy.Configuration message, OutputStream out) throws IOException {
            message.writeTo(out);
        }

        @Override
        public Proxy.Configuration read(InputStream in) throws IOException {
            return Proxy.Configuration.parseFrom(in);
        }
    }
}

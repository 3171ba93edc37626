// Stand-in for com.talnoro.ghTester.component.model.MEPProperties of the desktop tester's API (a host
// program, not served): an operation's message exchange pattern: its test side and stub side
// endpoints by index (0 the request, 1 the reply), each with a transport, a formatter and a header
// (a field node tree for a publisher, a config for a subscriber). Written from its callers (017_kafka).
package com.talnoro.ghTester.component.model;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

public class MEPProperties {

    private final List<Endpoint> m_testEndpoints = new ArrayList<>();
    private final List<Endpoint> m_stubEndpoints = new ArrayList<>();

    private static final class Endpoint {
        private String m_transportId;
        private String m_formatterId;
        private MessageFieldNode m_headerNode;
        private Config m_headerConfig;
    }

    private static Endpoint endpoint(List<Endpoint> endpoints, int index) {
        while (endpoints.size() <= index) {
            endpoints.add(new Endpoint());
        }
        return endpoints.get(index);
    }

    public EndpointGetter getTestEndpointGetter(int index) {
        return new EndpointGetter(endpoint(m_testEndpoints, index));
    }

    public EndpointSetter getTestEndpointSetter(int index) {
        return new EndpointSetter(endpoint(m_testEndpoints, index));
    }

    public EndpointGetter getStubEndpointGetter(int index) {
        return new EndpointGetter(endpoint(m_stubEndpoints, index));
    }

    public EndpointSetter getStubEndpointSetter(int index) {
        return new EndpointSetter(endpoint(m_stubEndpoints, index));
    }

    public static final class EndpointGetter {

        private final Endpoint m_endpoint;

        private EndpointGetter(Endpoint endpoint) {
            m_endpoint = endpoint;
        }

        /** The id of the (logical) transport. */
        public String getTransportID() {
            return m_endpoint.m_transportId;
        }

        public String getFormatterID() {
            return m_endpoint.m_formatterId;
        }

        public MessageFieldNode getHeaderNode() {
            return m_endpoint.m_headerNode;
        }

        public Config getHeaderConfig() {
            return m_endpoint.m_headerConfig;
        }
    }

    public static final class EndpointSetter {

        private final Endpoint m_endpoint;

        private EndpointSetter(Endpoint endpoint) {
            m_endpoint = endpoint;
        }

        public void setTransportID(String transportId) {
            m_endpoint.m_transportId = transportId;
        }

        public void setFormatterID(String formatterId) {
            m_endpoint.m_formatterId = formatterId;
        }

        public void setHeader(MessageFieldNode header) {
            m_endpoint.m_headerNode = header;
        }

        public void setHeader(Config header) {
            m_endpoint.m_headerConfig = header;
        }
    }
}

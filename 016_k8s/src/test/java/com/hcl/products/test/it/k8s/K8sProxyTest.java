/*
 * Runs the plug-in's port-forward proxies against a local K8sApiServer serving one echo service
 * and its pod. addCluster starts the server on a free port and registers the plug-in's extensions,
 * listener factories on the application model and proxy extensions in a map by id, before adding
 * the cluster resource, so the listeners are in place when it is added. Tests create a proxy
 * definition bound to that cluster's id and open sockets through the started instance. The server,
 * proxy map, model and cluster id are static and shared by every test.
 */
package com.hcl.products.test.it.k8s;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hcl.products.test.it.k8s.K8sClusterSettings.K8sAuthType;
import com.hcl.products.test.it.k8s.proxy.http.K8sPortForwardProxyDefinition;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyCreationFailedException;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyInstance;
import com.talnoro.ghTester.applicationmodel.ApplicationModel;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.MapChangeListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.servers.k8s.K8sApiServer;

/** The proxies to a pod, through the plug-in's extensions as the host finds them, on the stand-in API server. */
class K8sProxyTest {

    /**
     * The server accepts the bearer token set on the cluster in addCluster; the two strings must
     * match.
     */
    private static final K8sApiServer server = new K8sApiServer(K8sApiServer.bearer("t0ken"));
    /**
     * Keyed by extension id, as the tests look up tcp.proxy.k8s and http.proxy.k8s.
     */
    private static final Map<String, ProxyExtension> proxies = new HashMap<>();
    private static ApplicationModel model;
    private static String clusterId;

    @BeforeAll
    static void addCluster() throws Exception {
        // The service and the pod share the label app=echo, which ties the service name used by
        // the tests to this pod.
        server.addService("echo@80:echo@app=echo");
        server.addPod("echo-0@app=echo@echo:7007");
        // Port 0 lets the server pick a free port, which is returned and built into the cluster
        // address.
        int port = server.start(0);
        Project project = new Project();
        model = project.getApplicationModel();
        K8sPlugin plugin = new K8sPlugin();
        // Instances of other types are ignored.
        for (A3Extension extension : plugin.getExtensions()) {
            Object instance = plugin.getInstance(extension.getID());
            if (instance instanceof IApplicationModelListenerFactory) {
                IApplicationModelListenerFactory factory = (IApplicationModelListenerFactory) instance;
                model.addListener(factory.newInstance(model, project), factory.supportedEvents(), factory.supportedItems());
            } else if (instance instanceof ProxyExtension) {
                proxies.put(((ProxyExtension) instance).getId(), (ProxyExtension) instance);
            }
        }
        K8sClusterEditableResource cluster = new K8sClusterEditableResource(project);
        cluster.getSettings().setAddress("http://127.0.0.1:" + port);
        cluster.getSettings().setAuthType(K8sAuthType.TOKEN);
        cluster.getSettings().setBearerToken("t0ken");
        // This id is what every proxy definition points at.
        clusterId = DomainModelUtils.addPhysicalResource(model, cluster).getID();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * createInstance targets port 80 of the given host, the port the echo service was added with.
     */
    private static ProxyInstance proxy(String type, String host) throws ProxyCreationFailedException {
        K8sPortForwardProxyDefinition definition = (K8sPortForwardProxyDefinition) proxies.get(type).createDefinition();
        definition.setClusterId(clusterId);
        return definition.createInstance(host, 80);
    }

    /**
     * readNBytes blocks until exactly replyLength bytes arrive or the stream ends, so a short
     * reply gives a shorter string and fails the comparison.
     */
    private static String roundTrip(Socket socket, String request, int replyLength) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(request.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        InputStream in = socket.getInputStream();
        return new String(in.readNBytes(replyLength), StandardCharsets.US_ASCII);
    }

    @Test
    void tcpProxyReachesThePodBehindTheService() throws Exception {
        ProxyInstance proxy = proxy("tcp.proxy.k8s", "echo");
        proxy.start();
        // The proxy's settings give its local listening address, with the port held as a string.
        try (Socket socket = new Socket(proxy.getProxySettings().getHost(), Integer.parseInt(proxy.getProxySettings().getPort()))) {
            // The nine bytes of hello pod come back unchanged from the echo pod.
            assertEquals("hello pod", roundTrip(socket, "hello pod", 9));
        } finally {
            proxy.stop();
        }
    }

    @Test
    void httpProxyTunnelsAfterConnect() throws Exception {
        // The HTTP proxy is addressed by the service's name with namespace default.
        ProxyInstance proxy = proxy("http.proxy.k8s", "echo.default.svc");
        proxy.start();
        try (Socket socket = new Socket(proxy.getProxySettings().getHost(), Integer.parseInt(proxy.getProxySettings().getPort()))) {
            String reply = "HTTP/1.1 200 Forwarding\r\n\r\n";
            // The CONNECT reply is read at its exact length, so extra headers would fail; after it
            // the socket carries raw bytes to the pod.
            assertEquals(reply, roundTrip(socket, "CONNECT echo.default.svc:80 HTTP/1.1\r\nHost: echo.default.svc:80\r\n\r\n", reply.length()));
            assertEquals("ping", roundTrip(socket, "ping", 4));
            socket.shutdownOutput();
            // The timeout turns a hang into a SocketTimeoutException instead of a stuck test.
            socket.setSoTimeout(5000);
            assertEquals(-1, socket.getInputStream().read()); // the client's end closes the tunnel
        } finally {
            proxy.stop();
        }
    }

    @Test
    void newInputReplacesTheClusterSelection() {
        Project project = new Project();
        // The input adapts only to this Project and returns null for any other type.
        IAdaptable input = new IAdaptable() {
            @Override
            public <T> T getAdapter(Class<T> adapter) {
                return adapter.isInstance(project) ? adapter.cast(project) : null;
            }
        };
        ProxyExtension.ProxySettingsPanel panel = proxies.get("tcp.proxy.k8s").createEditorPanel(null, input);
        // After a change keyed iadaptable the panel must hold exactly one ResourceSelectionPanel,
        // so the old selection is replaced rather than added to.
        panel.onChanged(new MapChangeListener.Change(Map.of("iadaptable", input), "iadaptable"));
        assertEquals(1, Arrays.stream(panel.getComponents()).filter(c -> c instanceof ResourceSelectionPanel).count());
    }

    @Test
    void unknownServiceIsRefused() {
        // Creation fails before any start, and the message checked is the cause's, naming the
        // service and namespace split from nosuch.default.
        ProxyCreationFailedException e = assertThrows(ProxyCreationFailedException.class, () -> proxy("tcp.proxy.k8s", "nosuch.default"));
        assertEquals("No such service nosuch in namespace default", e.getCause().getMessage());
    }
}

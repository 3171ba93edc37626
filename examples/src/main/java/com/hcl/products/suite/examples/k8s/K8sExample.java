/*
 * Sets up the Kubernetes plug-in against an API server given by address and bearer token, and runs
 * one scripted pass through its features. The plug-in's extensions are read first: the
 * application-model listener is attached before any cluster is added, and the proxy extensions are
 * kept by id for later use. Two clusters are then added, one built from settings and one imported
 * from a generated kubeconfig. After that the code clicks the first cluster's Test Connection
 * button, resolves service "echo" to a pod, and sends bytes through a TCP proxy and an HTTP
 * CONNECT proxy. Last, it shows that creating a proxy to an unknown service fails.
 */
package com.hcl.products.suite.examples.k8s;

import com.hcl.products.test.it.k8s.K8sClusterEditableResource;
import com.hcl.products.test.it.k8s.K8sClusterRegistry;
import com.hcl.products.test.it.k8s.K8sClusterSettings;
import com.hcl.products.test.it.k8s.K8sClusterSettings.K8sAuthType;
import com.hcl.products.test.it.k8s.K8sPlugin;
import com.hcl.products.test.it.k8s.proxy.K8sHostToPodResolver;
import com.hcl.products.test.it.k8s.proxy.http.K8sPortForwardProxyDefinition;
import com.hcl.products.test.it.k8s.ui.wizard.KubeConfigUtils;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyCreationFailedException;
import com.talnoro.a3.proxyextension.ProxyExtension.ProxyInstance;
import com.talnoro.ghTester.applicationmodel.ApplicationModel;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;

import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.util.KubeConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The desktop tester's part for the Kubernetes plug-in (016), against the stand-in API server
 * (stubs.servers.k8s.K8sApiServer) at the address given, with its bearer token: takes the
 * plug-in's extensions (the cluster listener goes on the project's application model, the proxies
 * are kept by id), adds a cluster made from settings and one imported from a kubeconfig written
 * here, shows the first one's editor and presses its "Test Connection" button, resolves the
 * service "echo" to its pod, makes a round trip through the TCP proxy and through the HTTP proxy
 * (CONNECT), and is refused a proxy to an unknown service. A third argument names a PNG the editor
 * window is painted to.
 */
public class K8sExample {

    /**
     * args[0] and args[1] are required, and a missing one throws ArrayIndexOutOfBoundsException.
     * args[2] is optional and names the PNG file.
     */
    public static void main(String[] args) throws Exception {
        String address = args[0];
        String token = args[1];
        Project project = new Project();
        ApplicationModel model = project.getApplicationModel();
        K8sPlugin plugin = new K8sPlugin();
        Map<String, ProxyExtension> proxies = new HashMap<>();
        // Each extension instance is sorted by the interface it implements, and any other instance
        // is only printed. A listener factory supplies both the listener and the events and items
        // it is registered for.
        for (A3Extension extension : plugin.getExtensions()) {
            Object instance = plugin.getInstance(extension.getID());
            System.out.println("extension " + extension.getID() + ": " + instance.getClass().getSimpleName());
            if (instance instanceof IApplicationModelListenerFactory) {
                IApplicationModelListenerFactory factory = (IApplicationModelListenerFactory) instance;
                model.addListener(factory.newInstance(model, project), factory.supportedEvents(), factory.supportedItems());
            } else if (instance instanceof ProxyExtension) {
                // The map is keyed by the extension's own id, which definition() looks up later. A
                // second extension with the same id would replace the first.
                proxies.put(((ProxyExtension) instance).getId(), (ProxyExtension) instance);
            }
        }

        // The settings object is changed in place through getSettings(), so nothing is written
        // back.
        K8sClusterEditableResource cluster = new K8sClusterEditableResource(project);
        K8sClusterSettings settings = cluster.getSettings();
        settings.setName("stand-in");
        settings.setAddress(address);
        settings.setAuthType(K8sAuthType.TOKEN);
        settings.setBearerToken(token);
        settings.setNamespace("default");
        // This returned id is how proxy definitions and the cluster registry find the cluster
        // later.
        String clusterId = DomainModelUtils.addPhysicalResource(model, cluster).getID();
        System.out.println("cluster from settings: " + cluster.getDisplayDescription());

        Path kubeconfigFile = Files.createTempFile("kubeconfig", ".yaml");
        // Builds a minimal config with one cluster, one token user and one context joining them,
        // which current-context selects. The final empty element ends the file with a newline.
        Files.writeString(kubeconfigFile, String.join("\n", "apiVersion: v1", "kind: Config", "current-context: stand-in",
                "clusters:", "- name: stand-in", "  cluster:", "    server: " + address,
                "users:", "- name: tester", "  user:", "    token: " + token,
                "contexts:", "- name: stand-in", "  context:", "    cluster: stand-in", "    user: tester", ""));
        KubeConfig kubeconfig = KubeConfig.loadKubeConfig(Files.newBufferedReader(kubeconfigFile));
        K8sClusterSettings imported = KubeConfigUtils.createSettings(kubeconfig, null, null, null);
        // Printing address, auth type and namespace shows what createSettings took from the
        // kubeconfig.
        System.out.println("kubeconfig " + kubeconfigFile + ": " + imported.getAddress() + ", " + imported.getAuthType()
                + " authentication, namespace " + imported.getNamespace());
        K8sClusterEditableResource importedCluster = new K8sClusterEditableResource(project);
        importedCluster.setSettings(imported);
        String importedId = DomainModelUtils.addPhysicalResource(model, importedCluster).getID();
        // The file is deleted only after the settings have been read from it, so the imported
        // cluster keeps just those settings.
        Files.delete(kubeconfigFile);

        // A null file means no screenshot is taken.
        testConnection(cluster, args.length > 2 ? new File(args[2]) : null);

        // The resolver uses the registry's client for the imported cluster, limited to that
        // cluster's namespace.
        K8sHostToPodResolver resolver = new K8sHostToPodResolver(K8sClusterRegistry.getInstance().getClientForCluster(importedId), imported.getNamespace());
        PairValue<V1Pod, Integer> pod = resolver.resolve("echo", 80);
        System.out.println("echo:80 resolves to pod " + pod.getFirst().getMetadata().getName() + ", port " + pod.getSecond());

        // The TCP proxy goes through the settings cluster and the HTTP proxy through the imported
        // one, so both clusters carry traffic.
        ProxyInstance tcp = definition(proxies, "tcp.proxy.k8s", clusterId).createInstance("echo", 80);
        tcp.start();
        try (Socket socket = connect(tcp)) {
            // Nine is the length of "hello pod", so the read expects exactly the sent bytes back.
            System.out.println("TCP proxy " + socket.getPort() + ": sent \"hello pod\", got back \"" + roundTrip(socket, "hello pod", 9) + "\"");
        }
        tcp.stop();

        ProxyInstance http = definition(proxies, "http.proxy.k8s", importedId).createInstance("echo.default.svc", 80);
        http.start();
        try (Socket socket = connect(http)) {
            // The first 27 bytes are read as the CONNECT answer and trimmed for printing. From
            // then on the socket carries raw bytes, so "ping" is read back as 4 bytes.
            String reply = roundTrip(socket, "CONNECT echo.default.svc:80 HTTP/1.1\r\nHost: echo.default.svc:80\r\n\r\n", 27);
            System.out.println("HTTP proxy " + socket.getPort() + ": CONNECT answered \"" + reply.trim() + "\", then sent \"ping\", got back \""
                    + roundTrip(socket, "ping", 4) + "\"");
        }
        http.stop();

        try {
            // A service with no pod behind it should make createInstance throw. The printout also
            // reads the exception's cause, which therefore has to be set.
            definition(proxies, "tcp.proxy.k8s", clusterId).createInstance("nosuch.default", 80);
        } catch (ProxyCreationFailedException e) {
            System.out.println("proxy to nosuch.default refused: " + e.getMessage() + ": " + e.getCause().getMessage());
        }
        // The proxies leave their port-forward WebSockets open (closing a pod stream does not close
        // them), with their reader threads, as in the host until it exits.
        System.exit(0);
    }

    /** What the proxy editor (K8sProxySettingsPanel) makes: a definition naming the cluster. */
    private static K8sPortForwardProxyDefinition definition(Map<String, ProxyExtension> proxies, String type, String clusterId) {
        // The cast assumes the extension under this id creates port-forward definitions. An
        // unknown id makes get return null.
        K8sPortForwardProxyDefinition definition = (K8sPortForwardProxyDefinition) proxies.get(type).createDefinition();
        definition.setClusterId(clusterId);
        return definition;
    }

    private static Socket connect(ProxyInstance proxy) throws Exception {
        // The proxy settings hold the port as a string, so it is parsed here.
        return new Socket(proxy.getProxySettings().getHost(), Integer.parseInt(proxy.getProxySettings().getPort()));
    }

    /**
     * Writes the text as ASCII, then blocks until replyLength bytes arrive. If the stream ends
     * first, only the bytes received are returned.
     */
    private static String roundTrip(Socket socket, String text, int replyLength) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        InputStream in = socket.getInputStream();
        return new String(in.readNBytes(replyLength), StandardCharsets.US_ASCII);
    }

    /** Shows the cluster's editor, presses "Test Connection" and prints the message it shows. */
    private static void testConnection(K8sClusterEditableResource cluster, File png) throws Exception {
        ResourceViewer<K8sClusterEditableResource> viewer = cluster.getResourceViewer();
        JFrame frame = new JFrame(cluster.getDisplayDescription());
        // The frame is built and shown on the event thread. invokeAndWait makes sure it is visible
        // before the main thread goes on.
        SwingUtilities.invokeAndWait(() -> {
            frame.setContentPane(viewer.getComponent());
            frame.setSize(640, 480);
            frame.setVisible(true);
        });
        // The one-second pause lets the editor finish its layout before its buttons are searched.
        Thread.sleep(1000);
        // The click is queued with invokeLater so the main thread is not held while the click
        // handler runs. The main thread can then look for the dialog the handler opens.
        SwingUtilities.invokeLater(() -> button(frame.getContentPane(), "Test Connection").doClick());
        JDialog dialog = null;
        // Polls every 100 ms, up to 100 times (about 10 seconds), for any showing JDialog. If
        // several are showing, the last one in the window list is kept.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog = (JDialog) window;
                }
            }
        }
        // The cast relies on the option pane being the first child of the dialog's content pane.
        JOptionPane message = (JOptionPane) dialog.getContentPane().getComponent(0);
        System.out.println("test connection: " + dialog.getTitle() + ": " + message.getMessage());
        // Copied into a second variable because the lambda needs an effectively final reference.
        JDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
            shown.dispose();
            if (png != null) {
                // The frame is painted into an RGB image of its current size. The IOException is
                // wrapped because a Runnable cannot throw checked exceptions.
                BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
                frame.paint(image.getGraphics());
                try {
                    ImageIO.write(image, "png", png);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                System.out.println("editor painted to " + png);
            }
            frame.dispose();
        });
    }

    /**
     * Searches depth-first in component order and returns the first button whose text matches
     * exactly, or null if there is none.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton button = button((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}

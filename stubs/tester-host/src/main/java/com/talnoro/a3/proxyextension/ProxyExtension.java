// Stand-in for com.talnoro.a3.proxyextension.ProxyExtension of the desktop tester's API (a host
// program, not served): a kind of proxy the host can route a transport's connections through, with
// its saved definition, its editor and the proxy it starts. Written from its callers (016_k8s,
// proxy/http and proxy/tcp; proxy/K8sPortForwardingProxyExtension fits an older form and is not built).
package com.talnoro.a3.proxyextension;

import java.io.IOException;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.EditNotifier;

public interface ProxyExtension {

    String EXTENSION_POINT_ID = "com.talnoro.a3.proxyExtensions";

    /** What the proxy speaks to its clients. */
    enum Type {
        HTTP, TCP
    }

    /** Also the type of the definitions the extension creates. */
    String getId();

    String getName();

    Type getProxyType();

    ProxyDefinition createDefinition();

    /** @param input gives the editor the host's models by adapter (null until the host has them) */
    ProxySettingsPanel createEditorPanel(TagSupport tagSupport, IAdaptable input);

    /** A saved proxy choice of a transport: which proxy, with what settings. */
    abstract class ProxyDefinition {

        protected ProxyDefinition(String type) {
        }

        /** Writes the definition's own settings. */
        protected abstract void saveConfiguration(Config config);

        public abstract void restoreState(Config config);

        /** False when the definition is not filled in enough for a proxy to be used. */
        public abstract boolean isUseProxy();

        /** Where the proxy goes, as the host shows it. */
        public abstract String getEndpointDetails();

        /** The project resource the proxy goes through, if any. */
        public abstract String getResourceId();

        /** A proxy (not started yet) for connections to the host and port. */
        public abstract ProxyInstance createInstance(String host, Integer port) throws ProxyCreationFailedException;
    }

    /** The editor of a definition; the host tells it of changes to its context map. */
    abstract class ProxySettingsPanel extends JPanel implements MapChangeListener {

        private static final long serialVersionUID = 1L;

        public abstract void setOnEditHandler(EditNotifier.OnEditHandler editHandler);

        public abstract void setSettings(ProxyDefinition settings);

        public abstract ProxyDefinition getSettings();
    }

    class ProxyCreationFailedException extends Exception {

        private static final long serialVersionUID = 1L;

        public ProxyCreationFailedException(String message) {
            super(message);
        }

        public ProxyCreationFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** A proxy; the host starts it, sends the connections to where getProxySettings says, stops it. */
    interface ProxyInstance {

        void start() throws IOException;

        void stop();

        ProxySettings getProxySettings();
    }

    interface HttpProxy extends ProxyInstance {

        @Override
        HttpProxySettings getProxySettings();
    }
}

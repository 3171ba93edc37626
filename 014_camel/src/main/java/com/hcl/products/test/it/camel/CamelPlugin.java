/*
 * Registers the Camel transport with the host platform. It advertises seven extensions, each
 * pairing a platform extension point with a local key string. getInstance then builds the object
 * for a given key on request. The keys in the array and the strings tested in getInstance must be
 * kept in step, because an unmatched key returns null. Several of the built objects share the
 * "camel_transport" resource type, the same value as CamelConstants.EDITABLE_RESOURCE_TYPE.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.hcl.products.test.it.camel.gui.CamelGUIFactory;
import com.hcl.products.test.it.camel.nls.GHMessages;

import java.util.Arrays;

public class CamelPlugin extends A3Plugin {
    /**
     * The second value of each entry is the key that getInstance compares against. The array order
     * is the order getExtensions reports.
     */
    private static final transient A3Extension[] m_extensions = new A3Extension[] {
                    new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "Camel.transport.template"),
                    new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "Camel.transport.resource"),
                    new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "Camel.transport.item"),
                    new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "Camel.physical"),
                    new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "Camel.guifactory"),
                    new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "Camel.net.model"),
                    new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "Camel.formatter")};

    public String getDescription() {
        return GHMessages.CamelTransportTemplate_transportDescription;
    }

    /**
     * Arrays.asList wraps the shared array as a fixed-size list rather than copying it.
     */
    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }


    /**
     * Every call constructs a new object, with nothing cached. Because equals is called on the
     * argument, a null ID throws NullPointerException.
     */
    public Object getInstance(String extensionPointID) {
        if (extensionPointID.equals("Camel.transport.template") ) {
            return new CamelTransportTemplate();
        } else if(extensionPointID.equals("Camel.formatter")) {
            return new CamelTransportMessageFormatter();
        } else if (extensionPointID.equals("Camel.guifactory")) {
            return new CamelGUIFactory();
        } else if (extensionPointID.equals("Camel.transport.resource")) {
            // A fresh transport template backs the editable resource template, and it is
            // registered under "camel", the same value as CamelConstants.PLUGIN_TRANSPORT_NAME.
            return EditableResourcePlugin.createPluginTransport(new CamelTransportEditableResourceTemplate(null, new CamelTransportTemplate()), "camel");
        } else if (extensionPointID.equals("Camel.transport.item")) {
            return new ApplicationModelPlugin("camel_transport", ApplicationModelRoot.PHYSICAL);
        } else if (extensionPointID.equals("Camel.physical")) {
            // Gives the transport resource type a single physical mapping, to the infrastructure
            // component resource type.
            return DomainModelPhysicalItemPlugin.createSingleMapping("camel_transport", "infrastructure_component_resource");
        } else if (extensionPointID.equals("Camel.net.model")) {
            // The host translator lets the network model relate this transport to physical hosts.
            return new NetworkModelPlugin("camel_transport", new CamelTransportPhysicalHostTranslator());
        }
        return null;
    }


    /**
     * The identifier is the runtime class name, so a subclass would report its own name.
     */
    public String getUniqueIdentifier() {
        return getClass().getName();
    }
}

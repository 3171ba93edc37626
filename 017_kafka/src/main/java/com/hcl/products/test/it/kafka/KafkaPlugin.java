/*
 * Registers the Kafka plugin's seven extensions with the host and builds the object behind each
 * one on request. getExtensions exposes the static table of extension-point/ID pairs, and the host
 * then passes each ID back to getInstance, which creates a new object for it on every call. An ID
 * listed in the table needs a matching branch in getInstance, and an ID with no branch yields
 * null.
 */
package com.hcl.products.test.it.kafka;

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
import com.hcl.products.test.it.kafka.gui.KafkaGUIFactory;
import com.hcl.products.test.it.kafka.nls.GHMessages;

import java.util.Arrays;

/**
 * Declares the Kafka plugin's extensions and creates their instances.
 */
public class KafkaPlugin extends A3Plugin {
	
	/**
	 * Each entry pairs a host extension point with the string ID that getInstance compares
	 * against, so these IDs and the branches below must stay identical.
	 */
	private static final transient A3Extension[] m_extensions = {
			new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "Kafka.transport.template"),
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "Kafka.transport.resource"),
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "Kafka.transport.item"),
			new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "Kafka.physical"),
			new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "Kafka.guifactory"),
			new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "Kafka.net.model"),
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID, "Kafka.formatter")
		};

	@Override
	public String getUniqueIdentifier() {
		// Built from the runtime class, so a subclass reports its own fully qualified name rather
		// than this class's.
		return getClass().getName();
	}
	
	@Override
	public String getDescription() {
		return GHMessages.KafkaTransportTemplate_transportDescription;
	}

	@Override
	public Iterable<A3Extension> getExtensions() {
		// Arrays.asList gives a fixed-size view backed by the static array, so callers cannot add
		// or remove extensions through it.
		return Arrays.asList(m_extensions);
	}

	@Override
	public Object getInstance(String extId) {
		// Comparison is called on extId, so a null ID throws NullPointerException instead of
		// reaching the null return.
		if (extId.equals("Kafka.transport.template")) {
			return new KafkaTransportTemplate();
		} else if(extId.equals("Kafka.formatter")) {
		    return new KafkaFormatter();
		} else if (extId.equals("Kafka.guifactory")) {
			return new KafkaGUIFactory();
		} else if (extId.equals("Kafka.transport.resource")) {
			// Wraps a fresh transport template in an editable resource template and registers it
			// under the "kafka" name.
			return EditableResourcePlugin.createPluginTransport(new KafkaTransportEditableResourceTemplate(null, new KafkaTransportTemplate()), "kafka");
		} else if(extId.equals("Kafka.transport.item")) {
			// The application model item, physical mapping and network model all use the same
			// "kafka_transport" type name, which ties them to one resource type.
			return new ApplicationModelPlugin("kafka_transport", ApplicationModelRoot.PHYSICAL);
				
		} else if(extId.equals("Kafka.physical")) {
			return DomainModelPhysicalItemPlugin.createSingleMapping("kafka_transport", "infrastructure_component_resource");

		} else if(extId.equals("Kafka.net.model")) {
			return new NetworkModelPlugin("kafka_transport", new KafkaTransportPhysicalHostTranslator());
			
		} 
		
		// Reached for any ID not handled above.
		return null;
	}


}

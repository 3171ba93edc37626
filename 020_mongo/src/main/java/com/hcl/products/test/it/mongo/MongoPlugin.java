/*
 * Registers the Mongo transport with the host plugin framework. A fixed table pairs each framework
 * extension point with a local id, and the framework then calls getInstance with one of those ids
 * to get the matching object. The application model item, the physical mapping and the network
 * model all use the type name "mongo_transport", which ties those registrations together.
 */
package com.hcl.products.test.it.mongo;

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
import com.hcl.products.test.it.mongo.gui.MongoGUIFactory;
import com.hcl.products.test.it.mongo.nls.GHMessages;

import java.util.Arrays;

public class MongoPlugin extends A3Plugin {
	/**
	 * Each second argument must match a branch in getInstance; an id with no branch gets null from
	 * it.
	 */
	private static final transient A3Extension m_extensions[] = {

		new A3Extension(TransportTemplate.EXTENSION_POINT_ID, "mongo.transport.template"), 
		new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID, "mongo.transport.resource"),  
		new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "mongo.transport.item"),
		new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "mongo.physical"),
		
		new A3Extension(A3GUIFactory.EXTENSION_POINT_ID, "mongo.guifactory"),
		
		new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, "mongo.net.model"),
		
		new A3Extension(MessageFormatter.EXTENSION_POINT_ID,"mongo.formatter"),
	};
		
	@Override
	public String getDescription() {
		return  GHMessages.MongoTransportTemplate_transportDescription;
	}
	
	@Override
	public Iterable<A3Extension> getExtensions() {		
		// A fixed-size list view backed by the shared static array.
		return Arrays.asList(m_extensions);
	}
	
	@Override
	public Object getInstance(String extensionID) {
		// extensionID must not be null, since equals is called on it. Each call builds a new
		// object, and ids that are not in the table return null.
		if (extensionID.equals("mongo.transport.template"))  return new MongoTransportTemplate();
		else if (extensionID.equals("mongo.formatter")) return new MongoFormatter();
		else if (extensionID.equals("mongo.guifactory")) return new MongoGUIFactory();
		else if (extensionID.equals("mongo.transport.resource")) {
			// The editable resource wraps its own new transport template and is registered under
			// the name "mongo".
			return EditableResourcePlugin.createPluginTransport(new MongoTransportEditableResourceTemplate(null, new MongoTransportTemplate()), "mongo");
		}
		else if (extensionID.equals("mongo.transport.item")) {
			return new ApplicationModelPlugin("mongo_transport", ApplicationModelRoot.PHYSICAL);
		}
		else if (extensionID.equals("mongo.physical")) {
			return DomainModelPhysicalItemPlugin.createSingleMapping("mongo_transport", "infrastructure_component_resource");
		}
		else if (extensionID.equals("mongo.net.model")) {
			return new NetworkModelPlugin("mongo_transport",new MongoTransportPhysicalHostTranslator());
		}
		return null;
	}
	
	@Override
	public String getUniqueIdentifier() {
		// The fully qualified class name serves as the plugin's unique identifier.
		return getClass().getName();
	}
	
}

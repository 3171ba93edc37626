/*
 * Registers the Mongo transport as an editable resource of type "mongo_transport", built on its
 * transport template.
 */
package com.hcl.products.test.it.mongo;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class MongoTransportEditableResourceTemplate extends TransportDefinition
{

	private static final long serialVersionUID = 1L;

	public MongoTransportEditableResourceTemplate(Project project, TransportTemplate transport)
	{
		super(project, transport);
	}
	
	@Override
	public EditableResource create(Project project) {
		// The copy is made for the given project but reuses this instance's transport template.
		return new MongoTransportEditableResourceTemplate(project, getTransportTemplate());
	}

	@Override
	public String getType() {
		return "mongo_transport";
	}
}

/*
 * Registers the Camel transport as an editable project resource of type camel_transport; create
 * builds a new definition for the given project around the same transport template.
 */
package com.hcl.products.test.it.camel;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

public class CamelTransportEditableResourceTemplate extends TransportDefinition {

    private static final long serialVersionUID = 1L;

    public static final String TEMPLATE_TYPE = "camel_transport";

    public CamelTransportEditableResourceTemplate(Project project, TransportTemplate template) {
        super(project, template);
    }

    @Override
    public EditableResource create(Project project) {
        // The new definition shares this one's transport template but belongs to the project
        // passed in.
        return new CamelTransportEditableResourceTemplate(project, getTransportTemplate());
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }
}

// Stand-in for com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin of the
// desktop tester's API (a host program, not served): a kind of project resource and its template.
// Written from its callers (014_camel).
package com.talnoro.ghTester.editableresources.extensions;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;

public class EditableResourcePlugin {

    public static final String EXTENSION_POINT_ID = "com.talnoro.ghTester.editableResources";

    private final EditableResource m_template;
    private final String m_name;

    private EditableResourcePlugin(TransportDefinition template, String name) {
        m_template = template;
        m_name = name;
    }

    /**
     * A kind of resource (016_k8s): new resources are made from the prototype; the descriptor names
     * and shows the kind, the strategy says where it is edited.
     */
    public EditableResourcePlugin(EditableResource prototype, EditableResourceTypeDescriptor descriptor, String name, EditStrategy strategy) {
        m_template = prototype;
        m_name = name;
    }

    /** The resource kind of a transport: new resources are made from the template definition. */
    public static Object createPluginTransport(TransportDefinition template, String name) {
        return new EditableResourcePlugin(template, name);
    }

    @Override
    public String toString() {
        return m_name + " (" + m_template.getType() + ")";
    }
}

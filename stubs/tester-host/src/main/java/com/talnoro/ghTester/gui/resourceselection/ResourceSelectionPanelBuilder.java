// Stand-in for com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder of the desktop
// tester's API (a host program, not served): builds a ResourceSelectionPanel over a project's items of
// the selectable types. Written from its callers (016_k8s).
package com.talnoro.ghTester.gui.resourceselection;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.project.core.Project;

public class ResourceSelectionPanelBuilder {

    private final Project m_project;
    private Set<String> m_selectableTypes = Collections.emptySet();

    /** @param owner the component the panel is for */
    public ResourceSelectionPanelBuilder(Component owner, Project project) {
        m_project = project;
    }

    /** The host's tree the panel shows; the stand-in lists the project's items instead. */
    public void setUnfilteredModel(ComponentTreeModel model) {
    }

    public void setStateModel(ApplicationModelUIStateModel stateModel) {
    }

    /** Whether the tree starts at the physical view; the stand-in's list has no root. */
    public void setPhysicalRoot(boolean physicalRoot) {
    }

    public void setSelectableTypes(Set<String> types) {
        m_selectableTypes = types;
    }

    public ResourceSelectionPanel build() {
        return new ResourceSelectionPanel(m_project.getApplicationModel().entrySet().stream()
                .filter(e -> m_selectableTypes.contains(e.getValue())).map(e -> e.getKey()).sorted()
                .collect(Collectors.toList()));
    }
}

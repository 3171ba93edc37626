/*
 * Supplies the settings UI for the Kubernetes port-forwarding proxy: a label and a resource picker
 * restricted to cluster resources. The picker is built from adapters of an IAdaptable input. When
 * the panel is constructed without an input, the picker stays null until onChanged receives an
 * "iadaptable" entry. The panel keeps the chosen cluster id and the current edit listener in
 * fields, so that a picker rebuilt later gets both back. getSettings builds a fresh definition
 * from the factory and copies the picked cluster id into it.
 */
package com.hcl.products.test.it.k8s.proxy;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.hcl.products.test.it.k8s.nls.GHMessages;
import com.hcl.products.test.it.k8s.proxy.http.K8sPortForwardProxyDefinition;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.function.Supplier;

import javax.swing.JLabel;

import org.eclipse.core.runtime.IAdaptable;

public class K8sProxySettingsPanel extends ProxyExtension.ProxySettingsPanel {
	
	/**
	 * Null until an input is available, and replaced wholesale whenever a new input arrives.
	 */
	private ResourceSelectionPanel selectionPanel;
	/**
	 * The cluster id most recently loaded through setSettings. It is re-applied to each new
	 * picker.
	 */
	private String clusterId;
	/**
	 * The edit listener currently in effect. It is kept so that it can be detached on replacement
	 * and attached to later pickers.
	 */
	private PropertyChangeListener propChangeListener;
	private Supplier<K8sPortForwardProxyDefinition> definitionFactory;
	
	private final JLabel clusterLabel = new JLabel(GHMessages.K8sPortForwardingProxyExtension_clusterSelectorLabel);
	
	public K8sProxySettingsPanel(IAdaptable input, Supplier<K8sPortForwardProxyDefinition> definitionFactory) {
		this.definitionFactory = definitionFactory;
		
		if (input != null) {
			this.selectionPanel = createSelectionPanel(input);
		} 
		buildUi();
	}
	
	private void buildUi() {
		// Three columns: the label at its preferred width, a 5-pixel gap, then the picker taking
		// the rest. Of the row definitions, only the first row is used here. Constraints read as
		// "column, row".
		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, 
												   { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }}));
		
		add(clusterLabel, "0, 0");
		
		if (selectionPanel != null) {
			add(selectionPanel, "2, 0");			
		}
	}
	
	@Override
	public void setOnEditHandler(EditNotifier.OnEditHandler editHandler) {
		// Adapts the edit handler to a property listener so that any picker selection change
		// counts as an edit.
		PropertyChangeListener newListener = evt -> editHandler.onEdit();
		if (selectionPanel != null) {
			updateSelectionListener(newListener);
		}
		propChangeListener = newListener;
	}

	/**
	 * Removes the previous listener first, so that one selection change does not fire edits
	 * through both the old and the new handler.
	 */
	private void updateSelectionListener(PropertyChangeListener newListener) {
		if (propChangeListener != null) {
			selectionPanel.removePropertyChangeListener("resourceSelected", propChangeListener);
		}
		selectionPanel.addPropertyChangeListener("resourceSelected", newListener);
	}

	@Override
	public void setSettings(ProxyExtension.ProxyDefinition settings) {
		if (settings == null) {
			return;
		}
		
		// The definition is cast to the Kubernetes proxy type, so this panel expects only its own
		// proxy's settings.
		this.clusterId = ((K8sPortForwardProxyDefinition) settings).getResourceId();
		if (selectionPanel != null) {
			selectionPanel.setResourceID(clusterId);
		}
	}

	@Override
	public ProxyExtension.ProxyDefinition getSettings() {
		// Always returns a new definition rather than the one given to setSettings. It reads the
		// picker, so it expects one to exist by the time it is called.
		K8sPortForwardProxyDefinition settings = definitionFactory.get();
		settings.setClusterId(selectionPanel.getResourceID());
		return settings;
	}

	@Override
	public void onChanged(MapChangeListener.Change change) {
		// Only the "iadaptable" key matters. The old picker is removed and a new one is built in
		// the same cell, with the saved cluster id and edit listener carried over.
		if (change.getKey().equals("iadaptable")) {
			IAdaptable input = (IAdaptable) change.getMap().get("iadaptable");
			if (selectionPanel != null) {
				remove(selectionPanel);
			}
			selectionPanel = createSelectionPanel(input);
			if (clusterId != null) {
				selectionPanel.setResourceID(clusterId);
			}
			// The check for existing listeners keeps the edit listener from being registered twice
			// on the same picker.
			if (propChangeListener != null && selectionPanel.getPropertyChangeListeners("resourceSelected").length == 0) {
				selectionPanel.addPropertyChangeListener("resourceSelected", propChangeListener);
			}
			add(selectionPanel, "2, 0");
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Swing does not pass the enabled state down to child components, so the picker and the
		// label are set explicitly.
		if (selectionPanel != null) {
			selectionPanel.setEnabled(enabled);
		}
		clusterLabel.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
	/**
	 * Builds a picker over the project's physical resource tree in which only resources of type
	 * "k8s_cluster_resource" can be selected.
	 */
	private ResourceSelectionPanel createSelectionPanel(IAdaptable input) {
		ComponentTreeModel treeModel = input.getAdapter(ComponentTreeModel.class);
		ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		Project project = input.getAdapter(Project.class);
		
		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, project);
		builder.setUnfilteredModel(treeModel);
		builder.setStateModel(stateModel);
		builder.setPhysicalRoot(true);
		builder.setSelectableTypes(Collections.singleton("k8s_cluster_resource"));
		
		return builder.build();
	}
}

/*
 * Supplies the fixed labels for the cluster resource type: group name, localized display names,
 * new-item text and description. It also gives the relative icon path, for the editable resource
 * plugin that K8sPlugin registers.
 */
package com.hcl.products.test.it.k8s;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.hcl.products.test.it.k8s.nls.GHMessages;

public class K8sClusterEditableResourceTypeDescriptor implements EditableResourceTypeDescriptor {

    @Override
    public String getGroupName() {
        // A plain group key rather than a localized message, unlike the other labels.
        return "General"; //$NON-NLS-1$
    }

    @Override
    public String getDisplayType() {
        return GHMessages.K8sClusterEditableResourceTypeDescriptor_displayType;
    }

    @Override
    public String getDisplayTypeForTitle() {
        return GHMessages.K8sClusterEditableResourceTypeDescriptor_displayTypeTitle;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.K8sClusterEditableResourceTypeDescriptor_newItemText;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.K8sClusterEditableResourceTypeDescriptor_description;
    }

    @Override
    public String getIconURL() {
        return "k8s/k8s-logo-16.png"; //$NON-NLS-1$
    }

}

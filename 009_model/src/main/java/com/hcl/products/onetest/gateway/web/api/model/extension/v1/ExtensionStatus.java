package com.hcl.products.onetest.gateway.web.api.model.extension.v1;

/**
 * Status of an add-on described in the v1 form.
 */
@Deprecated
public enum ExtensionStatus {
    /**
     * Same constants as the current ExtensionStatus, without its JSON creator.
     */
    ENABLED, DISABLED;
}

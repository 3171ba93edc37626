package com.hcl.products.onetest.datasets.service.errors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The service's translatable error texts, read from the messages bundle beside this class.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.hcl.products.onetest.datasets.service.errors.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded when the class is initialized; a missing bundle makes that
     * initialization fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns it in bangs, for example "!foo!", so a gap shows in the text
            // and nothing is thrown.
            return '!' + key + '!';
        }
    }
}

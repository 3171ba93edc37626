// Stand-in for com.talnoro.common.GHMessageIdDecorator of the desktop tester's API (a host program,
// not served). Written from its callers (014_camel's GHMessages).
package com.talnoro.common;

import java.lang.reflect.Field;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class GHMessageIdDecorator {

    private GHMessageIdDecorator() {
    }

    /**
     * Puts each message's identifier, read from the named bundle under the field's name, before
     * the text of that static String field ("ID: text"). Without the bundle the texts stay as they
     * are.
     */
    public static void decorate(String bundleName, Class<?> messages) {
        ResourceBundle ids;
        try {
            ids = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), messages.getClassLoader());
        } catch (MissingResourceException e) {
            return;
        }
        for (String key : ids.keySet()) {
            try {
                Field field = messages.getField(key);
                Object text = field.get(null);
                if (text != null) {
                    field.set(null, ids.getString(key) + ": " + text);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // an identifier with no message field is skipped
            }
        }
    }
}

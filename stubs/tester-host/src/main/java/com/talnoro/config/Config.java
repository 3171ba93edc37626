// Stand-in for com.talnoro.config.Config of the desktop tester's API (a host program, not served):
// a named node of string parameters and child nodes. Written from its callers (014_camel).
package com.talnoro.config;

import java.util.List;
import java.util.Map;

public interface Config {

    /** Stores the value as text; an enum by its name; null removes the parameter. */
    void set(String name, Object value);

    /** The parameter, or null when not set. */
    String getString(String name);

    /** The parameter, or the default as text (null stays null) when not set. */
    String getString(String name, Object defaultValue);

    Map<String, String> getParameters();

    /** A new, detached node of that name. */
    Config createNew(String name);

    void addChild(Config child);

    /** The first child of that name, or null. */
    Config getChild(String name);

    List<Config> getChildren();

    /** Removes every parameter and child. */
    void clear();

    /** The enum constant stored by name, or the default when not set (017_kafka). */
    default <E extends Enum<E>> E getEnum(Class<E> type, String name, E defaultValue) {
        String value = getString(name);
        return value == null ? defaultValue : Enum.valueOf(type, value);
    }

    /** The enum constant stored by name, or null when not set (016_k8s). */
    default <E extends Enum<E>> E getEnum(Class<E> type, String name) {
        return getEnum(type, name, null);
    }

    default boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** The parameter as a number, or the default when not set, blank or not a number (020_mongo). */
    default Integer getInteger(String name, Integer defaultValue) {
        String value = getString(name);
        try {
            return value == null ? defaultValue : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default boolean getParameters_containsKey(String name) {
        return getParameters().containsKey(name);
    }

    default int getInt(String name, int defaultValue) {
        String value = getString(name);
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    /** No parameter and no child. */
    default boolean isEmpty() {
        return getParameters().isEmpty() && getChildren().isEmpty();
    }

    default boolean isNotEmpty() {
        return !isEmpty();
    }

    default int getParameters_size() {
        return getParameters().size();
    }

    default java.util.Set<String> getParameters_keySet() {
        return getParameters().keySet();
    }

    /** Copies every parameter and (a copy of) every child into the target. */
    default void copyTo(Config target) {
        getParameters().forEach(target::set);
        for (Config child : getChildren()) {
            Config copy = target.createNew(child instanceof SimpleXMLConfig ? ((SimpleXMLConfig) child).getName() : "config");
            child.copyTo(copy);
            target.addChild(copy);
        }
    }
}

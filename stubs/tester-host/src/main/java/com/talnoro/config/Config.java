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
}

// Stand-in for com.talnoro.config.SimpleXMLConfig of the desktop tester's API (a host program, not
// served): the in-memory Config (the host also writes it as XML; no caller needs that here).
// Written from its callers (014_camel).
package com.talnoro.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleXMLConfig implements Config {

    private final String m_name;
    private final Map<String, String> m_parameters = new LinkedHashMap<>();
    private final List<Config> m_children = new ArrayList<>();

    public SimpleXMLConfig() {
        this("config");
    }

    public SimpleXMLConfig(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public void set(String name, Object value) {
        if (value == null) {
            m_parameters.remove(name);
        } else {
            m_parameters.put(name, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        }
    }

    @Override
    public String getString(String name) {
        return m_parameters.get(name);
    }

    @Override
    public String getString(String name, Object defaultValue) {
        String value = m_parameters.get(name);
        if (value != null) {
            return value;
        }
        return defaultValue == null ? null : defaultValue.toString();
    }

    @Override
    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(m_parameters);
    }

    @Override
    public Config createNew(String name) {
        return new SimpleXMLConfig(name);
    }

    @Override
    public void addChild(Config child) {
        m_children.add(child);
    }

    @Override
    public Config getChild(String name) {
        for (Config child : m_children) {
            if (child instanceof SimpleXMLConfig && ((SimpleXMLConfig) child).getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public List<Config> getChildren() {
        return Collections.unmodifiableList(m_children);
    }

    @Override
    public void clear() {
        m_parameters.clear();
        m_children.clear();
    }
}

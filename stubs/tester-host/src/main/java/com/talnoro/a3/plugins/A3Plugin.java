// Stand-in for com.talnoro.a3.plugins.A3Plugin of the desktop tester's API (a host program, not
// served): a plug-in, which lists its extensions and makes the instance for each. Written from its
// callers (014_camel).
package com.talnoro.a3.plugins;

public abstract class A3Plugin {

    public abstract String getUniqueIdentifier();

    public abstract String getDescription();

    public abstract Iterable<A3Extension> getExtensions();

    /** The instance for an extension's id. */
    public abstract Object getInstance(String id);
}

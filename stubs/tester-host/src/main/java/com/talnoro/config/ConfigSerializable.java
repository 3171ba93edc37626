// Stand-in for com.talnoro.config.ConfigSerializable of the desktop tester's API (a host program, not
// served): an object saved into and restored from a Config. Written from its callers (016_k8s).
package com.talnoro.config;

public interface ConfigSerializable {

    void saveState(Config config);

    void restoreState(Config config);
}

// Stand-in for com.talnoro.config.ConfigException of the desktop tester's API (a host program, not
// served): a configuration that can't be read. Written from its callers (017_kafka, 020_mongo).
package com.talnoro.config;

import com.talnoro.utils.throwable.GHException;

public class ConfigException extends GHException {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }
}

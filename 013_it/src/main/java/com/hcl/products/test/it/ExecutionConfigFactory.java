package com.hcl.products.test.it;

import java.io.FileNotFoundException;
import java.util.Properties;

import javax.xml.bind.JAXBException;

/**
 * Factory interface that is responsible to produce 'runTests' command execution configuration.
 * ExecutionConfigFactory can be overridden and supplied as a custom implementation
 * if different configuration methods are required.
 */
public interface ExecutionConfigFactory {
    /**
     * Creates 'runTests' command execution configuration. This method
     * should attempt to locate configuration location and interpret the configuration
     * to create relevant ExecutionConfig instance.
     *
     * @param properties the properties needed to produce 'runTests' command execution configuration.
     * @return 'runTests' command execution configuration.
     */
    ExecutionConfig create(Properties properties) throws FileNotFoundException, JAXBException;
}

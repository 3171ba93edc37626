package com.hcl.products.test.it;

import java.util.List;

/**
 * Interface that represents 'runTests' command execution configuration.
 */
public interface ExecutionConfig {

    /**
     * Returns list of projects.
     *
     * @return configuration list of projects.
     */
    List<ProjectItem> getProjectItems();

    /**
     * Returns the startup timeout for the runTests process.
     *
     * @return the startup timeout for the runTests process.
     */
    String getProcessStartupTimeout();

    /**
     * Interface that represents a configuration of a project.
     */
    interface ProjectItem {

        /**
         * Return project location as a file system path.
         *
         * @return project location as a file system path.
         */
        String getProjectFilePath();

        /**
         * Returns a resource list.
         *
         * @return resource list.
         */
        List<String> getResources();

        /**
         * Returns the environment configured for the project.
         *
         * @return the environment configured for the project.
         */
        String getEnvironment();

        /**
         * Returns command arguments configured for the project.
         *
         * @return command arguments configured for the project.
         */
        String getArgs();
    }
}

/*
 * Holds the parsed configuration. ExecutionConfigImpl carries the project items and the startup
 * timeout, and the nested ProjectItemImpl carries one project's path, resource names, environment
 * and arguments. The lists are stored and returned as given, so callers get whatever mutability
 * the factory's lists have.
 */
package com.hcl.products.test.it.internals;

import com.hcl.products.test.it.ExecutionConfig;

import java.util.List;

class ExecutionConfigImpl implements ExecutionConfig {

    private final List<ProjectItem> projectItems;
    private final String processStartupTimeout;


    ExecutionConfigImpl(List<ProjectItem> projectItems, String processStartupTimeout) {
        this.projectItems = projectItems;
        this.processStartupTimeout = processStartupTimeout;
    }

    @Override
    public List<ProjectItem> getProjectItems() {
        return this.projectItems;
    }

    @Override
    public String getProcessStartupTimeout() {
        return this.processStartupTimeout;
    }

    /**
     * Environment and args are passed in by the factory without any validation, unlike the path
     * and the resource list.
     */
    static final class ProjectItemImpl implements ProjectItem {

        private final String projectFilePath;
        private final List<String> resources;
        private final String environment;
        private final String args;


        ProjectItemImpl(String projectFilePath, List<String> resources, String environment, String args) {
            this.projectFilePath = projectFilePath;
            this.resources = resources;
            this.environment = environment;
            this.args = args;
        }

        @Override
        public String getProjectFilePath() {
            return projectFilePath;
        }

        @Override
        public List<String> getResources() {
            return resources;
        }

        @Override
        public String getEnvironment() {
            return environment;
        }

        @Override
        public String getArgs() {
            return args;
        }

    }
}

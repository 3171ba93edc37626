// Stand-in for the desktop tester's settings of a runner: project file, extra arguments, startup timeout (s).
package com.zaldarex.comms.controllers.runtests;

public class RunTestsParameters {
    String project;
    String additionalArgs;
    int startupTimeout = 60;

    public RunTestsParameters withProject(String project) {
        this.project = project;
        return this;
    }

    public RunTestsParameters withAdditionalArgs(String additionalArgs) {
        this.additionalArgs = additionalArgs;
        return this;
    }

    public RunTestsParameters withStartupTimeout(int startupTimeout) {
        this.startupTimeout = startupTimeout;
        return this;
    }
}

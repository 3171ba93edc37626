/*
 * Adds a Maven goal that reuses the Failsafe integration-test run but always forces it to execute
 * one fixed test class taken from a dependency artifact. The goal overrides the test settings and
 * then hands off to the inherited execution.
 */
package com.hcl.products.test.pt.maven.plugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.failsafe.IntegrationTestMojo;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * RunPerfTestMojo runs the perf-test goal.
 *
 */
@Mojo(name = "perf-test", requiresDependencyResolution = ResolutionScope.TEST, defaultPhase = LifecyclePhase.INTEGRATION_TEST, threadSafe = true)
public class RunPerfTestMojo extends IntegrationTestMojo {

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // Set Java Surefire Bootstrap as the test to run
        this.setTest("com.hcl.products.test.maven.surefire.Bootstrap");
        // Failsafe looks for that class inside this groupId:artifactId dependency rather than only
        // the project's own test output.
        this.setDependenciesToScan(new String[]{"com.hcl.products.test:surefire-boot"});
        // Tests load through an isolated class loader instead of the system class loader.
        this.setUseSystemClassLoader(false);

        // The inherited run reads these settings, so they must be set before this call.
        super.execute();
    }
}

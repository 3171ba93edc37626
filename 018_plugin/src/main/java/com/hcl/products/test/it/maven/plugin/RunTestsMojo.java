/*
 * Runs the inherited integration-test goal against one fixed test class taken from one fixed
 * dependency, with the system class loader switched off. It adjusts the inherited settings and
 * then hands all remaining work to the parent goal.
 */
package com.hcl.products.test.it.maven.plugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.failsafe.IntegrationTestMojo;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * Runs the integration tests through the Bootstrap test class found in the it-plugin-boot dependency,
 * without using the system class loader.
 */
@Mojo(name = "run-tests", requiresDependencyResolution = ResolutionScope.TEST, defaultPhase = LifecyclePhase.INTEGRATION_TEST, threadSafe = true)
public class RunTestsMojo extends IntegrationTestMojo {

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // The dependency is given as groupId:artifactId, so the tests are scanned from that
        // artifact and not from the project's own test classes.
        String[] dependenciesToScan = new String[]{"com.hcl.products.test.it:it-plugin-boot"};
        setTest("com.hcl.products.test.it.maven.plugin.boot.Bootstrap");
        setDependenciesToScan(dependenciesToScan);
        setUseSystemClassLoader(false);
        // The setters above must run first, because the parent reads these settings while it
        // executes.
        super.execute();
    }
}

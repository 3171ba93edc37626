/*
 * Adds a second Maven goal that does the same setup as the perf-test goal under another name. It
 * overrides the Failsafe test class, the artifact that is scanned and the class loading mode
 * before delegating to the inherited integration-test execution.
 */
package com.hcl.products.test.pt.maven.plugin;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.failsafe.IntegrationTestMojo;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * RunWebUITestMojo runs the webui-test goal.
 *
 */
@Mojo(name = "webui-test", requiresDependencyResolution = ResolutionScope.TEST, defaultPhase = LifecyclePhase.INTEGRATION_TEST, threadSafe = true)
public class RunWebUITestMojo extends IntegrationTestMojo {

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        // Set Java Surefire Bootstrap as the test to run
        this.setTest("com.hcl.products.test.maven.surefire.Bootstrap");
        // The named test class is searched for in this dependency artifact, identified as
        // groupId:artifactId.
        this.setDependenciesToScan(new String[]{"com.hcl.products.test:surefire-boot"});
        // Switching off the system class loader makes Failsafe use an isolated loader for the test
        // classpath.
        this.setUseSystemClassLoader(false);

        // These values replace any that were configured for the goal.
        super.execute();
    }
}

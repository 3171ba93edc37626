/*
 * Removes from the shared controller cache every controller that StartStubsMojo registered under
 * the STUBS scope. It gets the cache from SingletonRegistry, the same source the start goal uses,
 * so it only reaches controllers held by that registry instance.
 */
package com.hcl.products.test.it.maven.plugin;

import com.zaldarex.comms.controllers.runtests.RunTestsControllerCache;
import com.hcl.products.test.it.SessionScope;
import com.hcl.products.test.it.SingletonRegistry;

import java.util.Properties;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * This goal stops the Stubs controllers.
 */
@Mojo(name = "stop-stubs", requiresDependencyResolution = ResolutionScope.TEST, defaultPhase = LifecyclePhase.POST_INTEGRATION_TEST, threadSafe = true)
public class StopStubsMojo extends AbstractMojo {
    @Parameter
    private Properties properties;

    public void execute() throws MojoExecutionException, MojoFailureException {
        try {
            RunTestsControllerCache controllerCache = SingletonRegistry.getInstance().getRunTestsControllerCache();

            // Only STUBS-scoped entries are removed; controllers cached under other scopes are
            // left in place.
            controllerCache.removeAll(SessionScope.STUBS);
        } catch (Throwable t) {
            // Any failure, errors included, becomes a MojoExecutionException carrying the original
            // cause.
            throw new MojoExecutionException(t.getMessage(), t);
        }
    }
}

/*
 * Builds an execution config from the plugin properties, then for each configured project item
 * builds run parameters, obtains a controller from the shared controller cache in the STUBS scope,
 * and executes every resource that the service reports as a stub. The config factory, debug
 * logger, service factory and controller cache all come from SingletonRegistry. The controllers
 * stay in the cache after this goal ends, so that StopStubsMojo can later remove them by the same
 * scope. Any failure inside the main block reaches Maven as a MojoExecutionException.
 */
package com.hcl.products.test.it.maven.plugin;

import com.zaldarex.comms.controllers.runtests.RunTestsController;
import com.zaldarex.comms.controllers.runtests.RunTestsControllerCache;
import com.zaldarex.comms.controllers.runtests.RunTestsParameters;
import com.hcl.products.test.it.DebugLogger;
import com.hcl.products.test.it.ExecutionConfig;
import com.hcl.products.test.it.ExecutionConfigFactory;
import com.hcl.products.test.it.RunTestsControllerKeyFactory;
import com.hcl.products.test.it.RunTestsService;
import com.hcl.products.test.it.RunTestsServiceFactory;
import com.hcl.products.test.it.SessionScope;
import com.hcl.products.test.it.SingletonRegistry;
import com.hcl.products.test.it.utils.LocaleUtils;

import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;

/**
 * This goal starts a Stubs controller for each configured project and runs its stubs.
 */
@Mojo(name = "start-stubs", requiresDependencyResolution = ResolutionScope.TEST, defaultPhase = LifecyclePhase.PRE_INTEGRATION_TEST, threadSafe = true)
public class StartStubsMojo extends AbstractMojo {
    /**
     * Passed as it stands to the config factory; Maven leaves it null when the plugin has no
     * properties element.
     */
    @Parameter
    private Properties properties;

    public void execute() throws MojoExecutionException, MojoFailureException {
        Log log = getLog();
        Locale inputLocale = LocaleUtils.getLocale();
        // This lookup sits outside the try, so a missing bundle propagates as a
        // MissingResourceException and is not wrapped.
        ResourceBundle messageBundle = ResourceBundle.getBundle("messages", inputLocale);

        try {
            SingletonRegistry registry = SingletonRegistry.getInstance();

            // Create ExecutionConfig from the configured properties.
            ExecutionConfigFactory executionConfigFactory = registry.getExecutionConfigFactory();
            ExecutionConfig executionConfig = executionConfigFactory.create(properties);

            // Configure debug logger.
            if (log.isDebugEnabled()) {
                // The registry's logger is replaced only when Maven debug output is on; otherwise
                // the logger the registry already holds is used below.
                registry.setDebugLogger(new LogDebugLogger(log));
            }
            DebugLogger debugLogger = registry.getDebugLogger();
            // Both locales are logged because getBundle may fall back to a different locale than
            // the one requested.
            debugLogger.log(getClass(), "Input Locale: " + inputLocale
                    + ", Selected Locale: " + messageBundle.getLocale());

            // Get the singleton RunTestServiceFactory.
            RunTestsServiceFactory serviceFactory = registry.getRunTestsServiceFactory();

            // Get the singleton cache for RunTestsControllers.
            RunTestsControllerCache controllerCache = registry.getRunTestsControllerCache();

            // Process the job items specified in the executionConfig.
            for (ExecutionConfig.ProjectItem projectItem : executionConfig.getProjectItems()) {
                // Items run in list order; the first exception skips all later items and goes to
                // the catch below.
                processProjectItem(log, messageBundle, executionConfig, debugLogger,
                        serviceFactory, controllerCache, projectItem);
            }
        } catch (Throwable t) {
            // Catching Throwable means errors as well as exceptions fail the goal through Maven's
            // normal path; the message may be null.
            throw new MojoExecutionException(t.getMessage(), t);
        }
    }

    private void processProjectItem(final Log log,
                                    final ResourceBundle messageBundle,
                                    final ExecutionConfig executionConfig,
                                    final DebugLogger debugLogger,
                                    final RunTestsServiceFactory serviceFactory,
                                    final RunTestsControllerCache controllerCache,
                                    final ExecutionConfig.ProjectItem projectItem) {
        List<String> resources = projectItem.getResources();

        // Build the RunTestsParameters to be passed to the Test Executor.
        RunTestsParameters runTestsParameters = new RunTestsParameters();
        runTestsParameters.withProject(projectItem.getProjectFilePath());
        runTestsParameters.withAdditionalArgs(projectItem.getArgs());

        // Only add startupTimeout if configured, otherwise let the API default apply.
        if (executionConfig.getProcessStartupTimeout() != null) {
            // A non-numeric timeout throws NumberFormatException here, which execute turns into a
            // MojoExecutionException.
            runTestsParameters.withStartupTimeout(
                    Integer.parseInt(executionConfig.getProcessStartupTimeout()));
        }

        // The controller is registered under the STUBS scope, which is the scope StopStubsMojo
        // clears.
        RunTestsController runTestsController = controllerCache.create(
                RunTestsControllerKeyFactory.of(projectItem.getProjectFilePath(), projectItem.getArgs()),
                SessionScope.STUBS,
                runTestsParameters,
                SingletonRegistry.getInstance().getValueFactory());

        RunTestsService runTestsService = SingletonRegistry.getInstance().getRunTestsServiceFactory().create(runTestsController);

        // An empty resource list runs nothing, but the controller above has already been created
        // and cached.
        for (String resource : resources) {
            processResourceItem(projectItem.getEnvironment(), runTestsService, resource);
        }
    }

    private void processResourceItem(final String environment,
                                     final RunTestsService runTestsService,
                                     final String resource) {
        // Resources that are not stubs are skipped without any log output; each stub runs with the
        // item's environment.
        if (runTestsService.isStub(resource)) {
            runTestsService.executeStub(environment, resource);
        }
    }
}

// Stand-in for the desktop tester's RunTestsController: it starts the command-line test runner (RunTestsRunner,
// in a child JVM) on the project and turns the runner's "@" lines into replies and callbacks; other lines are output.
package com.zaldarex.comms.controllers.runtests;

import com.zaldarex.comms.api.MessageProcessingException;
import com.zaldarex.comms.catalog.GetResourceDetails;
import com.zaldarex.comms.catalog.GetResourceDetailsResponse;
import com.zaldarex.comms.catalog.ResponseCode;
import com.zaldarex.comms.catalog.RunResourceResponse;
import com.zaldarex.comms.catalog.TaskEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class RunTestsController {
    private final RunTestsParameters parameters;
    private final List<Process> running = new CopyOnWriteArrayList<>();
    volatile BiConsumer<String, Boolean> lineListener = (line, discardedEOL) -> { };

    public RunTestsController(RunTestsParameters parameters) {
        this.parameters = parameters;
    }

    public Object sendMessageAndWaitForReply(Object message) throws MessageProcessingException, IOException {
        if (!(message instanceof GetResourceDetails)) {
            throw new MessageProcessingException("Unsupported message " + message.getClass().getName());
        }
        List<GetResourceDetailsResponse.Detail> details = new ArrayList<>();
        for (String resource : ((GetResourceDetails) message).getResources()) {
            String[] typeAndError = {null, null};
            readLines(start("-details", resource, null), line -> {
                if (line.startsWith("@type ")) typeAndError[0] = line.substring(6);
                if (line.startsWith("@error ")) typeAndError[1] = line.substring(7);
            });
            details.add(new GetResourceDetailsResponse.Detail(typeAndError[0], typeAndError[1]));
        }
        return new GetResourceDetailsResponse(details);
    }

    public void runResourceAndWait(ResourceRefInstance resource, ResourceExecutionCallback callback, String environment) {
        run(resource, callback, environment).run();
    }

    /** Returns once the runner is started; the callbacks come from another thread. */
    public void runResource(ResourceRefInstance resource, ResourceExecutionCallback callback, String environment) {
        Thread reader = new Thread(run(resource, callback, environment), "runner " + resource.getPath());
        reader.setDaemon(true);
        reader.start();
    }

    /** Ends the runners still running (stubs): their input is closed, on which they stop. */
    void close() {
        for (Process process : running) {
            try {
                process.getOutputStream().close();
            } catch (IOException ignored) {
                process.destroy();
            }
        }
    }

    private Runnable run(ResourceRefInstance resource, ResourceExecutionCallback callback, String environment) {
        AtomicBoolean launched = new AtomicBoolean();
        Process process;
        try {
            process = start("-run", resource.getPath(), environment);
        } catch (IOException e) {
            return () -> callback.executionLaunched(resource, new RunResourceResponse(ResponseCode.ERROR, e.getMessage()));
        }
        running.add(process);
        CompletableFuture.delayedExecutor(parameters.startupTimeout, TimeUnit.SECONDS).execute(() -> {
            if (launched.compareAndSet(false, true)) {
                process.destroy();
                callback.executionLaunched(resource, new RunResourceResponse(ResponseCode.ERROR,
                        "runner did not start within " + parameters.startupTimeout + " s"));
            }
        });
        return () -> {
            TaskEvent.State[] verdict = {null};
            readLines(process, line -> {
                if (line.equals("@initialized") && launched.compareAndSet(false, true)) {
                    callback.executionLaunched(resource, new RunResourceResponse(ResponseCode.OK, null));
                    callback.executionInitialized(resource);
                } else if (line.startsWith("@error ") && launched.compareAndSet(false, true)) {
                    callback.executionLaunched(resource, new RunResourceResponse(ResponseCode.ERROR, line.substring(7)));
                } else if (line.startsWith("@verdict ")) {
                    verdict[0] = TaskEvent.State.valueOf(line.substring(9));
                }
            });
            running.remove(process);
            if (launched.compareAndSet(false, true)) {
                callback.executionLaunched(resource, new RunResourceResponse(ResponseCode.ERROR, "runner ended without starting"));
            } else if (verdict[0] != null) {
                callback.executionCompleted(resource, verdict[0]);
            }
        };
    }

    private Process start(String mode, String resource, String environment) throws IOException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                classpath(), RunTestsRunner.class.getName(), parameters.project, mode, resource));
        if (environment != null) {
            command.addAll(List.of("-environment", environment));
        }
        if (parameters.additionalArgs != null && !parameters.additionalArgs.isBlank()) {
            command.addAll(Arrays.asList(parameters.additionalArgs.trim().split("\\s+")));
        }
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static String classpath() {
        try {
            return new File(RunTestsRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the runner's lines to its end: "@" lines go to the handler, the rest to the loggers. */
    private void readLines(Process process, Consumer<String> handler) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("@")) {
                    handler.accept(line);
                } else {
                    LoggerAdapterFactory.getInstance().getLoggerAdapter().log(RunTestsController.class, line);
                    lineListener.accept(line, true);
                }
            }
            process.waitFor();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

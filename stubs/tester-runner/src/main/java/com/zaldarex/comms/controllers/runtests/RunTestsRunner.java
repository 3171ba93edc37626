// Stand-in for the desktop tester's command-line test runner, which RunTestsController drives:
//   RunTestsRunner <project file> -details|-run <resource> [-environment <name>] [args...]
// A resource is a properties file under the project file's folder: "type" (stub_resource or test_resource),
// "verdict" (PASS or FAIL, for a test) and "output" (lines to print, split on '|'). A stub runs until its input ends.
package com.zaldarex.comms.controllers.runtests;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Properties;

public final class RunTestsRunner {
    private RunTestsRunner() {
    }

    public static void main(String[] args) throws IOException {
        File project = new File(args[0]);
        File file = new File(project.getAbsoluteFile().getParentFile(), args[2]);
        if (!project.isFile()) fail("Project file not found: " + project);
        if (!file.isFile()) fail("Resource not found: " + args[2]);
        Properties resource = new Properties();
        try (Reader in = new FileReader(file)) {
            resource.load(in);
        }
        String type = resource.getProperty("type", "test_resource");
        if (args[1].equals("-details")) {
            System.out.println("@type " + type);
            return;
        }
        boolean stub = type.equals("stub_resource");
        String verdict = resource.getProperty("verdict");
        if (!stub && !List.of("PASS", "FAIL").contains(verdict)) fail("No verdict PASS or FAIL in " + args[2]);
        String environment = args.length > 4 && args[3].equals("-environment") ? args[4] : "(none)";
        System.out.println("Running " + args[2] + " in environment " + environment);
        for (String line : resource.getProperty("output", "").split("\\|")) {
            if (!line.isEmpty()) System.out.println(line);
        }
        System.out.println("@initialized");
        if (stub) {
            System.out.flush();
            while (System.in.read() >= 0) {
                // a stub runs until its input is closed
            }
            System.out.println("Stub " + args[2] + " stopped");
        } else {
            System.out.println("@verdict " + verdict);
        }
    }

    private static void fail(String message) {
        System.out.println("@error " + message);
        System.exit(1);
    }
}

package com.hcl.products.test.it.maven.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.spi.ToolProvider;
import java.util.stream.Stream;

/** A Maven plug-in's goals run by Maven as a user runs them (also used by 021_plugin's tests, through this module's test jar). */
public final class MavenRun {

    /** Runs Maven of the Maven home the build runs in, in this JVM, so the runners it starts are this JVM's children. */
    public static String maven(Path dir, String... args) throws Exception {
        // maven.home must be set; Path.of throws on null.
        Path home = Path.of(System.getProperty("maven.home"));
        // conf/logging goes on the class path first so Maven finds its logging configuration.
        List<URL> jars = new ArrayList<>(List.of(home.resolve("conf/logging").toUri().toURL()));
        try (Stream<Path> files = Stream.concat(Files.list(home.resolve("boot")), Files.list(home.resolve("lib")))) {
            for (Path jar : files.filter(f -> f.toString().endsWith(".jar")).toList()) {
                jars.add(jar.toUri().toURL());
            }
        }
        // The parent is the platform loader, so classes on this test's class path cannot shadow
        // Maven's own.
        ClassLoader loader = new URLClassLoader(jars.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        // MavenCli reads this property; it is pointed at the project folder.
        System.setProperty("maven.multiModuleProjectDirectory", dir.toString());
        System.setProperty("maven.conf", home.resolve("conf").toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(out, true);
        Class<?> cli = loader.loadClass("org.apache.maven.cli.MavenCli");
        // doMain(args, working directory, out, err): both streams go to one buffer so output order
        // is kept.
        int code = (int) cli.getMethod("doMain", String[].class, String.class, PrintStream.class, PrintStream.class)
                .invoke(cli.getConstructor().newInstance(), args, dir.toString(), print, print);
        // Strips level prefixes such as "[INFO] " so callers match plain text, then appends the
        // exit code, e.g. "...\nexit 0".
        return out.toString().replaceAll("\\[\\w+\\] ", "") + "\nexit " + code;
    }

    /** The build's local repository, linked, but for the plug-in of this module (the folder the test runs in): the jar of target/classes. */
    public static Path repository(Path repo) throws Exception {
        // Walks com/hcl/products/suite/<plugin> one part at a time. At each level every sibling is
        // symlinked and only the next part becomes a real folder. The plug-in name is the working
        // folder's name, e.g. 018_plugin. Links fail if an entry exists, so repo must be new.
        Path from = Path.of(System.getProperty("localRepository")), to = repo;
        String plugin = Path.of("").toAbsolutePath().getFileName().toString();
        for (String part : ("com/hcl/products/suite/" + plugin).split("/")) {
            Files.createDirectories(to);
            try (Stream<Path> entries = Files.list(from)) {
                for (Path entry : entries.filter(e -> !e.getFileName().toString().equals(part)).toList()) {
                    Files.createSymbolicLink(to.resolve(entry.getFileName().toString()), entry);
                }
            }
            from = from.resolve(part);
            to = to.resolve(part);
        }
        // Only this folder holds real files: the module's pom.xml and a jar of target/classes.
        // Both paths are relative, so the module folder must be the working folder and
        // target/classes must already be compiled.
        Path version = Files.createDirectories(to.resolve("1.0.0-SNAPSHOT"));
        Files.copy(Path.of("pom.xml"), version.resolve(plugin + "-1.0.0-SNAPSHOT.pom"));
        // The jar tool must exit 0.
        assertEquals(0, ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cf",
                version.resolve(plugin + "-1.0.0-SNAPSHOT.jar").toString(), "-C", "target/classes", "."));
        return repo;
    }
}

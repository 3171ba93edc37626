/*
 * Checks that the execution config factory turns a projects XML, given either as a file path or as
 * inline text, into project items, and that it refuses a project file that does not exist.
 */
package com.hcl.products.test.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutionConfigFactoryTest {

    private final ExecutionConfigFactory factory = SingletonRegistry.getInstance().getExecutionConfigFactory();

    @Test
    void readsProjectsFromConfigFile(@TempDir Path dir) throws Exception {
        // The project file must exist, because the second test shows the factory throws
        // IllegalStateException for one that does not.
        Path project = Files.createFile(dir.resolve("Sample.ghp"));
        Path xml = Files.writeString(dir.resolve("it.xml"), "<projects processStartupTimeout=\"30\"><project file=\""
                + project + "\" run=\"Stubs/A.stub;Tests/B.it\" environment=\"Local\"/></projects>");
        Properties properties = new Properties();
        // it_config_xml_file names a file to read, while it_config_xml in the next test carries
        // the XML text itself.
        properties.setProperty("it_config_xml_file", xml.toString());

        ExecutionConfig config = factory.create(properties);

        assertEquals("30", config.getProcessStartupTimeout());
        ExecutionConfig.ProjectItem item = config.getProjectItems().get(0);
        assertEquals(project.toString(), item.getProjectFilePath());
        // The run attribute is split at ";" into resources, and their order is kept.
        assertEquals(List.of("Stubs/A.stub", "Tests/B.it"), item.getResources());
        assertEquals("Local", item.getEnvironment());
    }

    @Test
    void rejectsMissingProjectFile(@TempDir Path dir) {
        Properties properties = new Properties();
        properties.setProperty("it_config_xml", "<projects><project file=\"" + dir.resolve("none.ghp") + "\" run=\"T.it\"/></projects>");

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> factory.create(properties));
        assertEquals("Project Location [" + dir.resolve("none.ghp") + "] not accessible!", e.getMessage());
    }
}

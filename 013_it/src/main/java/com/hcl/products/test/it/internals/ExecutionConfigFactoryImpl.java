/*
 * Reads project configuration XML and turns it into an ExecutionConfig. The XML is taken inline
 * from one property or from a file named by another, then unmarshalled with JAXB into Projects.
 * Each project element becomes a ProjectItem only if it names a file and a run list and the file
 * exists on disk; otherwise creation stops with an exception. The run list is split on semicolons
 * into resource names, and the result bundles the items with the process startup timeout.
 */
package com.hcl.products.test.it.internals;

import com.hcl.products.test.it.ExecutionConfig;
import com.hcl.products.test.it.ExecutionConfigFactory;
import com.hcl.products.test.it.internals.xml.Project;
import com.hcl.products.test.it.internals.xml.Projects;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

class ExecutionConfigFactoryImpl implements ExecutionConfigFactory {

    private static final String CONFIG_XML_PROPERTY = "it_config_xml";
    private static final String CONFIG_XML_FILE_PROPERTY = "it_config_xml_file";
    private static final String RESOURCE_PATHS_DELIMITER = ";";

    @Override
    public ExecutionConfig create(Properties properties) throws FileNotFoundException, JAXBException {
        String configXml = properties.getProperty(CONFIG_XML_PROPERTY);
        Reader reader;
        // Inline XML wins whenever it is present and non-empty; only then is the file property
        // read. If neither property is set, a null path reaches FileReader.
        if (configXml == null || configXml.length() <= 0) {
            String configXmlFile = properties.getProperty(CONFIG_XML_FILE_PROPERTY);
            reader = new FileReader(configXmlFile);
        } else {
            reader = new StringReader(configXml);
        }
        return getRunTestsComandConfiguration(reader);
    }

    private static ExecutionConfig getRunTestsComandConfiguration(Reader reader) throws JAXBException {
        // A new JAXB context is built on every call, and the reader is consumed by a single
        // unmarshal.
        JAXBContext jaxbContext = JAXBContext.newInstance(Projects.class);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        Projects projects = (Projects) unmarshaller.unmarshal(reader);
        List<ExecutionConfig.ProjectItem> projectItems = new ArrayList<>();
        // A document with no project elements yields an empty item list rather than an error.
        if (null != projects.getProjects()) {
            for (Project project : projects.getProjects()) {
                String projectFile = project.getFile();
                String projectRun = project.getRun();
                if (projectFile == null || 0 == projectFile.length())
                    throw new IllegalArgumentException("'file' attribute should be specified for the <project> configuration element!");
                if (projectRun == null || 0 == projectRun.length())
                    throw new IllegalArgumentException("'run' attribute should be specified for the <project> configuration element!");
                // Only existence is checked; a relative path resolves against the process working
                // directory.
                if (!doesFilePathExists(projectFile)) {
                    throw new IllegalStateException("Project Location [" + projectFile + "] not accessible!");
                }
                // Example: a run value of "a.test;b.stub" gives ["a.test", "b.stub"]. String.split
                // drops trailing empty strings, so "a;" gives ["a"], while "a;;b" keeps an empty
                // middle entry. Names are not trimmed.
                List<String> resources = findResourceList(project.getRun());
                ExecutionConfig.ProjectItem projectItem = new ExecutionConfigImpl.ProjectItemImpl(projectFile,
                        resources, project.getEnvironment(), project.getArgs());
                projectItems.add(projectItem);
            }
        }

        return new ExecutionConfigImpl(projectItems, projects.getProcessStartupTimeout());
    }

    /**
     * A non-blank value gives a fixed-size list backed by the split array; null or blank input
     * gives the immutable empty list.
     */
    private static List<String> findResourceList(String resourcePaths) {
        if (null != resourcePaths && 0 < resourcePaths.trim().length()) {
            return Arrays.asList(resourcePaths.split(RESOURCE_PATHS_DELIMITER));
        }
        return Collections.emptyList();
    }

    private static boolean doesFilePathExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }
}

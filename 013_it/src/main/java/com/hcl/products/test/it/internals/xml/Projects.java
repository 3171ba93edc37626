/*
 * JAXB maps the root element onto this class field by field: each project child element becomes
 * one entry of projects, in document order, and the processStartupTimeout attribute is kept as
 * text.
 */
package com.hcl.products.test.it.internals.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the runTests configuration XML:
 * {@code <projects processStartupTimeout="30"><project file=".." run="a;b" environment=".." args=".."/></projects>}.
 */
@XmlRootElement(name = "projects")
@XmlAccessorType(XmlAccessType.FIELD)
public class Projects {

    @XmlElement(name = "project")
    private List<Project> projects;

    @XmlAttribute
    private String processStartupTimeout;

    public List<Project> getProjects() {
        return projects;
    }

    /**
     * Returned unparsed, e.g. "30" for the attribute shown above, and null when the attribute is
     * absent.
     */
    public String getProcessStartupTimeout() {
        return processStartupTimeout;
    }
}

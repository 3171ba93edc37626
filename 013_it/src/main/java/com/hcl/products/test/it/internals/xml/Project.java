package com.hcl.products.test.it.internals.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A {@code <project>} element: the project file, the resources to run (";"-separated), environment and args.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Project {

    /**
     * Field access means each attribute maps to the field of the same name; an absent attribute
     * leaves it null.
     */
    @XmlAttribute
    private String file;

    /**
     * Holds ";"-separated resources; for example, "Stubs/A.stub;Tests/B.it" names two resources.
     */
    @XmlAttribute
    private String run;

    @XmlAttribute
    private String environment;

    @XmlAttribute
    private String args;

    public String getFile() {
        return file;
    }

    public String getRun() {
        return run;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getArgs() {
        return args;
    }
}

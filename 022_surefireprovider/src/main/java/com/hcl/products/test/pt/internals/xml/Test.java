/*
 * JAXB binding for one <test> element of pt_config_xml. With field access, each XML attribute is
 * written straight into the String field of the same name, and an attribute that is absent leaves
 * its field null. Getters expose every value. Setters exist only for project, schedule, suite,
 * aftsuite and workspace, so other code can change just those after unmarshalling.
 */
package com.hcl.products.test.pt.internals.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One {@code <test>} of pt_config_xml; each attribute is passed to the workbench command line as
 * {@code -<name> <value>} (quiet only as the flag).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Test
{
	@XmlAttribute private String compare;
	@XmlAttribute private String configfile;
	@XmlAttribute private String duration;
	@XmlAttribute private String exportlog;
	@XmlAttribute private String exportlogmillis;
	@XmlAttribute private String exportstatreportlist;
	@XmlAttribute private String exportstats;
	@XmlAttribute private String exportstatshtml;
	@XmlAttribute private String overwrite;
	@XmlAttribute private String plugins;
	@XmlAttribute private String project;
	@XmlAttribute private String protocolinput;
	/**
	 * Kept as text like every other attribute; no conversion to a boolean happens here.
	 */
	@XmlAttribute private String quiet;
	@XmlAttribute private String rate;
	@XmlAttribute private String results;
	@XmlAttribute private String schedule;
	@XmlAttribute private String servicename;
	@XmlAttribute private String serviceargs;
	@XmlAttribute private String suite;
	@XmlAttribute private String aftsuite;
	@XmlAttribute private String timerange;
	@XmlAttribute private String usercomments;
	@XmlAttribute private String users;
	@XmlAttribute private String varfile;
	@XmlAttribute private String vmargs;
	@XmlAttribute private String workspace;

	/**
	 * Each getter returns null when its attribute was left out of the XML.
	 */
	public String getCompare() { return compare; }
	public String getConfigfile() { return configfile; }
	public String getDuration() { return duration; }
	public String getExportlog() { return exportlog; }
	public String getExportlogmillis() { return exportlogmillis; }
	public String getExportstatreportlist() { return exportstatreportlist; }
	public String getExportstats() { return exportstats; }
	public String getExportstatshtml() { return exportstatshtml; }
	public String getOverwrite() { return overwrite; }
	public String getPlugins() { return plugins; }
	public String getProject() { return project; }
	public String getProtocolinput() { return protocolinput; }
	public String getQuiet() { return quiet; }
	public String getRate() { return rate; }
	public String getResults() { return results; }
	public String getSchedule() { return schedule; }
	public String getServicename() { return servicename; }
	public String getServiceargs() { return serviceargs; }
	public String getSuite() { return suite; }
	public String getAftsuite() { return aftsuite; }
	public String getTimerange() { return timerange; }
	public String getUsercomments() { return usercomments; }
	public String getUsers() { return users; }
	public String getVarfile() { return varfile; }
	public String getVmargs() { return vmargs; }
	public String getWorkspace() { return workspace; }

	/**
	 * JAXB fills fields directly under FIELD access, so these setters are not needed for
	 * unmarshalling; they only let code overwrite these five values later.
	 */
	public void setProject(String project) { this.project = project; }
	public void setSchedule(String schedule) { this.schedule = schedule; }
	public void setSuite(String suite) { this.suite = suite; }
	public void setAftsuite(String aftsuite) { this.aftsuite = aftsuite; }
	public void setWorkspace(String workspace) { this.workspace = workspace; }
}

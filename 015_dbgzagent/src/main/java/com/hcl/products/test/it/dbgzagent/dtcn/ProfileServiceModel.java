/*
 * Request body that Jackson serializes for the profile service. The constructor presets fixed
 * values, and ProfileGenerator fills in the session address, port, program entries and criteria.
 * The criteria map is written as top-level fields rather than as a nested object.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

import com.fasterxml.jackson.annotation.JsonAnyGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileServiceModel {

    private String activation;
    private List<ProgramModel> program;
    private Map<String, String> filterCriteria;
    private String trigger;
    private String level;
    private String sesstype;
    private String sessaddr;
    private String sessport;
    private String promptlevel;
    private String uuid;

    /**
     * Defaults are activation A, trigger TEST, level ERROR, sesstype RIT and promptlevel PROMPT;
     * sessaddr, sessport and uuid stay null until set.
     */
    public ProfileServiceModel() {
        this.activation = "A";
        this.program = new ArrayList<ProgramModel>();
        filterCriteria = new HashMap<String, String>();
        this.trigger = "TEST";
        this.level = "ERROR";
        this.sesstype = "RIT";
        this.promptlevel = "PROMPT";
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public List<ProgramModel> getProgram() {
        return program;
    }

    /**
     * Entries keep the order they were added in, which becomes the order of the JSON program
     * array.
     */
    public void addProgram(final ProgramModel progModel) {
        this.program.add(progModel);
    }

    /**
     * Each map entry is written as its own top-level property, so a criterion named like an
     * existing property such as trigger would appear twice in the output.
     */
    @JsonAnyGetter
    public Map<String, String> getFilterCriteria() {
        return filterCriteria;
    }

    /**
     * Putting a name again replaces its earlier value.
     */
    public void addFilterCriteria(final String name, final String value) {
        this.filterCriteria.put(name, value);
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(final String trigger) {
        this.trigger = trigger;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(final String level) {
        this.level = level;
    }

    public String getSesstype() {
        return sesstype;
    }

    public void setSesstype(final String sesstype) {
        this.sesstype = sesstype;
    }

    public String getSessaddr() {
        return sessaddr;
    }

    public void setSessaddr(final String sessaddr) {
        this.sessaddr = sessaddr;
    }

    public String getSessport() {
        return sessport;
    }

    public void setSessport(final String sessport) {
        this.sessport = sessport;
    }

    public String getPromptlevel() {
        return promptlevel;
    }

    public void setPromptlevel(final String promptlevel) {
        this.promptlevel = promptlevel;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

}

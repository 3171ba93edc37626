/*
 * Builds a small XML tree of profile criteria, where each node holds a criterion constant name and
 * a value and getXML renders it as an element named after that constant. A PROGRAM node emits its
 * children, added through addChild, instead of its own value, so program groups nest their
 * sub-criteria.
 */
package com.hcl.products.test.it.dbgzagent.dtcn;

import java.util.ArrayList;
import java.util.List;

public class FilterCriterion {
    
    private static final String OPEN_END_TAG = "</";
    private static final String OPEN_BEGIN_TAG = "<";
    private static final String CLOSE_END_TAG = ">";
    private static final String PROGRAM = "PROGRAM";

    private final String profileServiceField;
    private final String profileServiceFieldValue;
    private final List<FilterCriterion> childElements = new ArrayList<FilterCriterion>();

    /**
     * The enum constant name becomes the XML tag, not its json name, so JOBNAME produces a JOBNAME
     * element.
     */
    public FilterCriterion(ProfileCriterion criterionName, String criterionValue) {
        this.profileServiceField = criterionName.name();
        this.profileServiceFieldValue = criterionValue;
    }

    public List<FilterCriterion> getChildElements() {
        return childElements;
    }

    public String getProfileServiceField() {
        return profileServiceField;
    }

    public String getProfileServiceFieldValue() {
        return profileServiceFieldValue;
    }

    public void addChild(FilterCriterion criterion) {
        childElements.add(criterion);
    }

    public String getXML() {
        String xmlElement = new StringBuilder(OPEN_BEGIN_TAG).append(profileServiceField).append(
            CLOSE_END_TAG).toString();

        // For PROGRAM the value is ignored and the children are rendered recursively in insertion
        // order. For any other field the children are ignored, so JOBNAME with value MYJOB gives
        // <JOBNAME>MYJOB</JOBNAME>.
        if (profileServiceField.equals(PROGRAM)) {
            for (FilterCriterion child : childElements) {
                xmlElement = new StringBuilder(xmlElement).append(child.getXML()).toString();
            }
        } else {
            xmlElement = new StringBuilder(xmlElement).append(profileServiceFieldValue).toString();
        }
        xmlElement = new StringBuilder(xmlElement).append(OPEN_END_TAG)
                        .append(profileServiceField).append(CLOSE_END_TAG).toString();
        return xmlElement;
    }
}

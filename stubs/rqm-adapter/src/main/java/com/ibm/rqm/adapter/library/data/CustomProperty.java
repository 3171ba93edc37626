// Stand-in for CustomProperty of the test-management adapter library (not served): a name/value pair
// sent with a progress update; written from its callers (ETMLogProgress).
package com.ibm.rqm.adapter.library.data;

public class CustomProperty {

    private String propertyName;
    private String propertyValue;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}

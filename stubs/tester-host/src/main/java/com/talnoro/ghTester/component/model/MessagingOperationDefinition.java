// Stand-in for com.talnoro.ghTester.component.model.MessagingOperationDefinition of the desktop
// tester's API (a host program, not served): a messaging operation with its endpoints. Written from
// its callers (017_kafka).
package com.talnoro.ghTester.component.model;

public class MessagingOperationDefinition implements Recordable {

    private final MEPProperties m_properties = new MEPProperties();

    @Override
    public MEPProperties getProperties() {
        return m_properties;
    }
}

// Stand-in for com.talnoro.passthrough.PassThroughProperties of the desktop tester's API (a host
// program, not served): how a stub passes a message through. Written from its callers (014_camel).
package com.talnoro.passthrough;

public class PassThroughProperties {

    private PassThroughBehaviour m_behaviour;

    /** @param templateType the transport template type the properties are for */
    public PassThroughProperties(String templateType) {
    }

    public PassThroughBehaviour getBehaviour() {
        return m_behaviour;
    }

    public void setBehaviour(PassThroughBehaviour behaviour) {
        m_behaviour = behaviour;
    }
}

package com.zaldarex.jdbc.config;

/**
 * Gives the configuration agent of this JVM: the class named by the system property below, else
 * the {@link SettingsAgent}.
 */
public final class DriverConfigurationFactory {

    /** System property naming the agent class (public, with a public no-argument constructor). */
    public static final String AGENT_PROPERTY = "com.zaldarex.jdbc.agent";

    private static DriverConfigurationAgent agent;

    private DriverConfigurationFactory() {
    }

    /**
     * The agent of the class the property names now; a new one is made when the property names
     * another class than the current agent's.
     */
    public static synchronized DriverConfigurationAgent getAgent() {
        // Read on every call, so changing the property at run time swaps the agent on the next
        // call.
        String className = System.getProperty(AGENT_PROPERTY, SettingsAgent.class.getName());
        // Compared by exact class name, so a subclass of the named class does not count as a
        // match.
        if (agent == null || !agent.getClass().getName().equals(className)) {
            try {
                // A ClassCastException means the class does not implement
                // DriverConfigurationAgent; both kinds of failure become IllegalStateException.
                agent = (DriverConfigurationAgent) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Cannot create the driver configuration agent " + className, e);
            }
        }
        return agent;
    }
}

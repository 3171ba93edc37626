// Stand-in for the desktop tester's cache of RunTestsControllers: one per key within a scope; removing a scope
// stops the controllers in it.
package com.zaldarex.comms.controllers.runtests;

import java.util.HashMap;
import java.util.Map;

public class RunTestsControllerCache {
    private static final RunTestsControllerCache DEFAULT = new RunTestsControllerCache();
    private final Map<Object, Map<Object, Value>> scopes = new HashMap<>();

    public static RunTestsControllerCache getDefault() {
        return DEFAULT;
    }

    public synchronized RunTestsController create(Object key, Object scope, RunTestsParameters parameters,
                                                  ValueFactory valueFactory) {
        Value value = scopes.computeIfAbsent(scope, s -> new HashMap<>()).computeIfAbsent(key, k -> {
            Value created = valueFactory.newInstance(parameters);
            created.getRunTestsController().lineListener = created::onLine;
            return created;
        });
        return value.getRunTestsController();
    }

    public synchronized void removeAll(Object scope) {
        Map<Object, Value> values = scopes.remove(scope);
        if (values != null) {
            values.values().forEach(value -> value.getRunTestsController().close());
        }
    }

    public void loggingOn(RunTestsController controller) {
        Value value = find(controller);
        if (value != null) {
            value.loggingOn();
        }
    }

    public void loggingOff(RunTestsController controller, Class callerClass) {
        Value value = find(controller);
        if (value != null) {
            value.loggingOff(callerClass);
        }
    }

    private synchronized Value find(RunTestsController controller) {
        return scopes.values().stream().flatMap(values -> values.values().stream())
                .filter(value -> value.getRunTestsController() == controller).findFirst().orElse(null);
    }

    public interface ValueFactory {
        Value newInstance(RunTestsParameters parameters);
    }

    /** A cached controller; it gets the runner's output lines while logging is on. */
    public abstract static class Value {
        public abstract void onLine(String line, boolean discardedEOL);

        public abstract void loggingOff(Class callerClass);

        public abstract void loggingOn();

        public abstract RunTestsController getRunTestsController();
    }
}

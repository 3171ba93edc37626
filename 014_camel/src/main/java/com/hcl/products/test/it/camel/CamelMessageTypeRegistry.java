package com.hcl.products.test.it.camel;

import com.talnoro.a3.messagetype.MessageType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A single shared registry, filled once when the class loads.
 */
public class CamelMessageTypeRegistry {

    /** The instance. */
    private static CamelMessageTypeRegistry sInstance = new CamelMessageTypeRegistry();

    /** Mapping of ID to message type. */
    private final Map<String, MessageType> mTypes = new LinkedHashMap<String, MessageType>();

    /**
     * Create the registry and bootstrap it.
     */
    private CamelMessageTypeRegistry() {
        register(new CamelTextMessageType());
        register(new CamelByteArrayMessageType());
    }

    public static CamelMessageTypeRegistry getInstance() {
        return sInstance;
    }

    /**
     * Find a message type with the given ID.
     *
     * @param id has to be resolved to a message type.
     * @return a message type.
     */
    public MessageType get(String id) {
        // Returns null when no type has this ID.
        return mTypes.get(id);
    }

    /**
     * Retrieve all the types that have been registered.
     *
     * @return a view onto the types.
     */
    public Collection<MessageType> getAllTypes() {
        return Collections.unmodifiableCollection(mTypes.values());
    }

    /**
     * Register the given type.
     *
     * @param type is the type to be registered.
     */
    private void register(MessageType type) {
        mTypes.put(type.getID(), type);
    }

}

package com.jaltatia.conferencing.impl.acp.common;

/**
 * Interface for objects that can report whether they are currently active.
 */
public interface ActiveObject {

    // Property names

    String ACTIVE = "active";


    // Methods

    /**
     * Determines whether or not this object should be considered as active.
     *
     * @return <code>true</code> if this object is active
     */
    boolean isActive();
}

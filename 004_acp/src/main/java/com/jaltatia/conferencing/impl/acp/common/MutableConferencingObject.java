/*
 * Declares the package-level contract for changing a conferencing object and managing its
 * lifecycle. It covers writing one property or a map of new values, adding, removing and testing
 * State values on the object or against a map of new values, and updating dynamic verbs. It also
 * exposes the worker and notification executors and the open and closed checks around tearDown.
 * InnerParentConferencingObject calls checkOpen before adding children or listeners, calls
 * checkClosed first in tearDown, and passes getNotificationExecutorService to its notifications.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.State;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

interface MutableConferencingObject
{

    void updateDynamicVerbs();

    void setProperty(
        String name,
        Object newValue);

    void setProperty(
        String name,
        Object newValue,
        boolean notify);

    void setProperties(
        Map<String, Object> newValues);

    void setState(
        State state,
        boolean bit);

    void setState(
        Map<String, Object> newValues,
        State state,
        boolean bit);

    boolean isInState(
        State state);

    boolean isStateInDelta(
        State state,
        Map<String, Object> stateDelta);

    void addState(
        State state);

    void removeState(
        State state);

    void addState(
        Map<String, Object> newValues,
        State state);

    Set<State> getState(
        Map<String, Object> newValues);

    Object getPropertyValue(
        Map<String, Object> newValues,
        String name);

    void removeState(
        Map<String, Object> newValues,
        State state);

    ExecutorService getWorkerExecutorService();

    ExecutorService getNotificationExecutorService();

    /**
     * This method will throw if the object is closed.
     */
    void checkOpen();

    /**
     * Clears all listeners.
     */
    void tearDown();

    /**
     * This method will throw if this conferencing object is open at the
     * time.
     */
    void checkClosed();

}

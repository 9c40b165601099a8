/*
 * Presents an Operator whose operations are all forwarded unchanged to one InnerConferencingObject
 * built in the constructor; only getId and getConnection are answered here. The wrapper keeps just
 * the reference id. The delegate receives this object as its owner, the worker and notification
 * executors, the verb-to-performer map and the property definitions, and its getId is overridden
 * to answer with that id. Listener dispatch, verb availability, property and state storage and the
 * open/closed lifecycle therefore all live in the delegate.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.Operator;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * IMPL is the owner type given to performers and CONN the type getConnection returns; both are
 * reached only by unchecked casts, so a subclass must bind them to types this object and its
 * reference actually have.
 */
public class DefaultOperatorImpl<IMPL extends Operator, REF extends Reference<Operator>, CONN extends Connection> extends Operator implements MutableConferencingObject, PCLConsumer {
    /**
     * Set once in the constructor; all listeners, properties, states and verbs are kept here
     * rather than in the wrapper.
     */
    private InnerConferencingObject<Operator, IMPL> delegate;
    /**
     * Returned by the delegate's overridden getId as well, so both sides report one reference.
     */
    private final REF id;

    public DefaultOperatorImpl(ExecutorService workerExecutorService, ExecutorService notificationExecutorService,
                               REF id, Map<Verb, Performer<IMPL, ?>> performerMap,
                               InnerConferencingObject.PropertyDefinition... properties
    ) {
        this.id = id;
        // The owner argument is this object cast to IMPL, so performers typed on IMPL operate on
        // the wrapper that callers hold.
        this.delegate = new InnerConferencingObject<Operator, IMPL>((IMPL) this, workerExecutorService, notificationExecutorService, performerMap, properties) {
            // id is assigned before this anonymous object exists, so the override returns exactly
            // the reference given to the constructor.
            @Override
            public Reference<Operator> getId() {
                return DefaultOperatorImpl.this.id;
            }
        };
    }

    /**
     * Declared with the narrower REF type instead of Reference<Operator>; it is the same object
     * the delegate's getId gives.
     */
    public REF getId() {
        return id;
    }

    public void addAvailableVerbsChangeListener(AvailableVerbsChangeListener listener) {
        this.delegate.addAvailableVerbsChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.delegate.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        this.delegate.addPropertyChangeListener(property, listener);
    }

    public void addStateChangeListener(State state, StateChangeListener listener) {
        this.delegate.addStateChangeListener(state, listener);
    }

    /**
     * The returned value keeps the operation's type OP, matching what the caller passed in.
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(CPAuthentication authentication, OP operation) {
        return this.delegate.executeAs(authentication, operation);
    }

    public Set<Verb> getAllVerbs() {
        return this.delegate.getAllVerbs();
    }

    public Set<Verb> getAllVerbsAs(CPAuthentication authentication) {
        return this.delegate.getAllVerbsAs(authentication);
    }

    public Set<Verb> getAllVerbsAs(Class<? extends CPAuthentication> clazz) {
        return this.delegate.getAllVerbsAs(clazz);
    }

    /**
     * Taken from the reference rather than stored, so it stays consistent with id; final keeps
     * subclasses from substituting another connection.
     */
    public final CONN getConnection() {
        return (CONN) id.getConnection();
    }

    public Set<String> getProperties() {
        return this.delegate.getProperties();
    }

    public Set<String> getProperties(PropertyType type) {
        return this.delegate.getProperties(type);
    }

    @Override
    public Class getPropertyClass(String property) {
        return this.delegate.getPropertyClass(property);
    }

    public Map<String, Class> getPropertyClasses() {
        return this.delegate.getPropertyClasses();
    }

    public PropertyType getPropertyType(String property) {
        return this.delegate.getPropertyType(property);
    }

    public Object getPropertyValue(String property) {
        return this.delegate.getPropertyValue(property);
    }

    public Map<String, Object> getPropertyValues() {
        return this.delegate.getPropertyValues();
    }

    public Set<State> getState() {
        return this.delegate.getState();
    }

    public Set<Verb> getVerbsAs(CPAuthentication authentication) {
        return this.delegate.getVerbsAs(authentication);
    }

    public void removeAvailableVerbsChangeListener(AvailableVerbsChangeListener listener) {
        this.delegate.removeAvailableVerbsChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.delegate.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        this.delegate.removePropertyChangeListener(property, listener);
    }

    public void removeStateChangeListener(State state, StateChangeListener listener) {
        this.delegate.removeStateChangeListener(state, listener);
    }

    public final void updateDynamicVerbs() {
        this.delegate.updateDynamicVerbs();
    }

    /**
     * All setters and state writes are final, so a subclass cannot change the object without going
     * through the delegate.
     */
    public final void setProperty(String property, Object value) {
        this.delegate.setProperty(property, value);
    }

    /**
     * Forwards the caller's checkOpen flag; the two-argument overload leaves the decision to the
     * delegate.
     */
    public final void setProperty(String property, Object value, boolean checkOpen) {
        this.delegate.setProperty(property, value, checkOpen);
    }

    public final void setProperties(Map<String, Object> properties) {
        this.delegate.setProperties(properties);
    }

    public final void setState(State state, boolean enabled) {
        this.delegate.setState(state, enabled);
    }

    /**
     * This and the later delta overloads pass the caller's map to the delegate alongside the state
     * or property.
     */
    public final void setState(Map<String, Object> delta, State state, boolean enabled) {
        this.delegate.setState(delta, state, enabled);
    }

    public boolean isInState(State state) {
        return this.delegate.isInState(state);
    }

    public boolean isStateInDelta(State state, Map<String, Object> delta) {
        return this.delegate.isStateInDelta(state, delta);
    }

    public void addState(State state) {
        this.delegate.addState(state);
    }

    public void removeState(State state) {
        this.delegate.removeState(state);
    }

    public void addState(Map<String, Object> delta, State state) {
        this.delegate.addState(delta, state);
    }

    public Set<State> getState(Map<String, Object> delta) {
        return this.delegate.getState(delta);
    }

    public Object getPropertyValue(Map<String, Object> delta, String property) {
        return this.delegate.getPropertyValue(delta, property);
    }

    public void removeState(Map<String, Object> delta, State state) {
        this.delegate.removeState(delta, state);
    }

    public ExecutorService getWorkerExecutorService() {
        return this.delegate.getWorkerExecutorService();
    }

    public ExecutorService getNotificationExecutorService() {
        return this.delegate.getNotificationExecutorService();
    }

    /**
     * The lifecycle checks and tearDown are the delegate's, exposed so callers can guard work and
     * end the object through this wrapper.
     */
    public void checkOpen() {
        this.delegate.checkOpen();
    }

    public void tearDown() {
        this.delegate.tearDown();
    }

    public void checkClosed() {
        this.delegate.checkClosed();
    }

    /**
     * Property-change providers attach to and detach from the delegate, not this object.
     */
    public void addPCLProvider(PCLProvider provider) {
        this.delegate.addPCLProvider(provider);
    }

    public void removePCLProvider(PCLProvider provider) {
        this.delegate.removePCLProvider(provider);
    }
}

/*
 * Presents a record/playback server to the conferencing API as an object that takes no child
 * classes. Apart from its reference, its connection and isSupported, each call goes to a single
 * InnerConferencingObject created in the constructor. The constructor gives that delegate this
 * object as owner, the worker and notification executors, the verb-to-performer map and the
 * property definitions. It overrides only getId, so the delegate reports the same reference.
 * Listener, property, state, verb, lifecycle and provider calls all follow the same forwarding
 * pattern.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordPlaybackServer;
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
 * Default implementation of RecordPlaybackServer
 *
 * @param <IMPL> Implementation class
 * @param <REF>  Id class
 * @param <CONN> Connection class
 */
public class DefaultRecordPlaybackServerImpl<IMPL extends RecordPlaybackServer,
        REF extends Reference<RecordPlaybackServer>, CONN extends Connection>
        extends RecordPlaybackServer implements MutableConferencingObject, PCLConsumer {
    /**
     * The identity of the object, read directly by getId and getConnection and also returned by
     * the delegate's getId.
     */
    private final REF id;
    /**
     * Final and assigned once in the constructor. It holds all property, state, verb and listener
     * bookkeeping for this object.
     */
    private final InnerConferencingObject<RecordPlaybackServer, IMPL> delegate;

    /**
     * Unlike a container implementation, this constructor takes no child class array. The
     * performer map is keyed by verb, and the property definitions describe every property the
     * delegate will expose.
     */
    public DefaultRecordPlaybackServerImpl(ExecutorService workerExecutorService,
                                           ExecutorService notificationExecutorService, final REF id,
                                           Map<Verb, Performer<IMPL, ?>> performerMap,
                                           InnerConferencingObject.PropertyDefinition... properties) {
        this.id = id;
        // The unchecked cast hands this object to the delegate as its IMPL owner. The anonymous
        // subclass captures the final id parameter, so its getId matches the field.
        this.delegate = new InnerConferencingObject<RecordPlaybackServer, IMPL>((IMPL) this, workerExecutorService,
                notificationExecutorService, performerMap, properties) {
            @Override
            public Reference<RecordPlaybackServer> getId() {
                return id;
            }
        };
    }

    @Override
    public final REF getId() {
        return this.id;
    }

    /**
     * Listener registration and removal go straight to the delegate, which stores the listeners
     * and issues the notifications.
     */
    @Override
    public void addAvailableVerbsChangeListener(AvailableVerbsChangeListener availableVerbsChangeListener) {
        delegate.addAvailableVerbsChangeListener(availableVerbsChangeListener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(property, listener);
    }

    @Override
    public void addStateChangeListener(State state, StateChangeListener stateChangeListener) {
        delegate.addStateChangeListener(state, stateChangeListener);
    }

    @Override
    public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(CPAuthentication auth, OP op) {
        // The operation and authentication are passed unchanged to the delegate, which was built
        // with the verb-to-performer map.
        return delegate.executeAs(auth, op);
    }

    @Override
    public Set<Verb> getAllVerbs() {
        return delegate.getAllVerbs();
    }

    @Override
    public Set<Verb> getAllVerbsAs(CPAuthentication cpAuthentication) {
        return delegate.getAllVerbsAs(cpAuthentication);
    }

    @Override
    public Set<Verb> getAllVerbsAs(Class<? extends CPAuthentication> cpAuthenticationClass) {
        return delegate.getAllVerbsAs(cpAuthenticationClass);
    }

    @Override
    public final CONN getConnection() {
        return (CONN) id.getConnection();
    }

    /**
     * Property names, types, classes and values are all answered by the delegate from the
     * definitions given at construction.
     */
    @Override
    public Set<String> getProperties() {
        return delegate.getProperties();
    }

    @Override
    public Set<String> getProperties(PropertyType type) {
        return delegate.getProperties(type);
    }

    @Override
    public Class getPropertyClass(String s) {
        return delegate.getPropertyClass(s);
    }

    @Override
    public Map<String, Class> getPropertyClasses() {
        return delegate.getPropertyClasses();
    }

    @Override
    public PropertyType getPropertyType(String s) {
        return delegate.getPropertyType(s);
    }

    @Override
    public Object getPropertyValue(String s) {
        return delegate.getPropertyValue(s);
    }

    @Override
    public Map<String, Object> getPropertyValues() {
        return delegate.getPropertyValues();
    }

    @Override
    public Set<State> getState() {
        return delegate.getState();
    }

    @Override
    public Set<Verb> getVerbsAs(CPAuthentication cpAuthentication) {
        return delegate.getVerbsAs(cpAuthentication);
    }

    @Override
    public void removeAvailableVerbsChangeListener(AvailableVerbsChangeListener availableVerbsChangeListener) {
        delegate.removeAvailableVerbsChangeListener(availableVerbsChangeListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(property, listener);
    }

    @Override
    public void removeStateChangeListener(State state, StateChangeListener stateChangeListener) {
        delegate.removeStateChangeListener(state, stateChangeListener);
    }

    @Override
    public final void updateDynamicVerbs() {
        delegate.updateDynamicVerbs();
    }

    @Override
    public final void setProperty(String property, Object value) {
        delegate.setProperty(property, value);
    }

    @Override
    public final void setProperty(String property, Object value, boolean allowed) {
        delegate.setProperty(property, value, allowed);
    }

    @Override
    public final void setProperties(Map<String, Object> properties) {
        delegate.setProperties(properties);
    }

    @Override
    public final void setState(State state, boolean enabled) {
        delegate.setState(state, enabled);
    }

    /**
     * The map-taking overloads pass the caller's map and state through. How the map is read or
     * changed is decided by the delegate.
     */
    @Override
    public final void setState(Map<String, Object> state, State stateChild, boolean enabled) {
        delegate.setState(state, stateChild, enabled);
    }

    @Override
    public boolean isInState(State state) {
        return delegate.isInState(state);
    }

    @Override
    public boolean isStateInDelta(State state, Map<String, Object> delta) {
        return delegate.isStateInDelta(state, delta);
    }

    @Override
    public void addState(State state) {
        delegate.addState(state);
    }

    @Override
    public void removeState(State state) {
        delegate.removeState(state);
    }

    @Override
    public void addState(Map<String, Object> newState, State state) {
        delegate.addState(newState, state);
    }

    @Override
    public Set<State> getState(Map<String, Object> newState) {
        return delegate.getState(newState);
    }

    @Override
    public Object getPropertyValue(Map<String, Object> newState, String property) {
        return delegate.getPropertyValue(newState, property);
    }

    @Override
    public void removeState(Map<String, Object> newState, State state) {
        delegate.removeState(newState, state);
    }

    /**
     * Returns the executors the delegate holds; the constructor gave it the worker and
     * notification services.
     */
    @Override
    public ExecutorService getWorkerExecutorService() {
        return delegate.getWorkerExecutorService();
    }

    @Override
    public ExecutorService getNotificationExecutorService() {
        return delegate.getNotificationExecutorService();
    }

    /**
     * Open and closed checks and teardown are performed entirely by the delegate.
     */
    @Override
    public void checkOpen() {
        delegate.checkOpen();
    }

    @Override
    public void tearDown() {
        delegate.tearDown();
    }

    @Override
    public void checkClosed() {
        delegate.checkClosed();
    }

    /**
     * Property-change-listener providers are tracked by the delegate.
     */
    @Override
    public void addPCLProvider(PCLProvider pclProvider) {
        delegate.addPCLProvider(pclProvider);
    }

    @Override
    public void removePCLProvider(PCLProvider pclProvider) {
        delegate.removePCLProvider(pclProvider);
    }

    @Override
    public <S extends ConferencingObject<S>> boolean isSupported(Class<S> sClass) {
        return false;
    }
}

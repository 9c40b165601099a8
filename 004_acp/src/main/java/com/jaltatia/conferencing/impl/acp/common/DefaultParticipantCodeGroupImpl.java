/*
 * Presents a participant code group to the conferencing API while holding no state of its own
 * beyond its reference. Apart from the reference, the connection and two child hooks, each call is
 * forwarded to a single InnerParentConferencingObject built in the constructor. The constructor
 * gives that delegate this object as owner, plus the worker and notification executors, the
 * permitted child classes, the verb-to-performer map and the property definitions. The delegate
 * reports the same reference as this object. Its child add and remove hooks are routed back out to
 * this class's overridable methods.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.ParticipantCodeGroup;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * @param <IMPL> Implementation class
 * @param <REF>  Id class
 * @param <CONN> Connection class
 */
public class DefaultParticipantCodeGroupImpl<IMPL extends ParticipantCodeGroup,
        REF extends Reference<ParticipantCodeGroup>, CONN extends Connection>
        extends ParticipantCodeGroup implements MutableConferencingObjectContainer, PCLConsumer {
    /**
     * The identity of the object. getId and getConnection read it directly, and the delegate's
     * getId returns this same instance, so both views report one reference.
     */
    private final REF id;
    /**
     * Holds all property, state, verb, listener and child bookkeeping. It is assigned once in the
     * constructor, and every forwarding method below depends on it being set.
     */
    private InnerParentConferencingObject<ParticipantCodeGroup, IMPL> delegate;

    /**
     * childClassArray gives the child types the delegate manages. performerMap maps each verb to
     * the Performer that carries it out; DefaultPerformer.buildPerformerMap can merge common
     * performers with specific ones, and later entries replace earlier ones for the same verb.
     * properties declares the property set.
     */
    public DefaultParticipantCodeGroupImpl(ExecutorService workerExecutorService,
                                           ExecutorService notificationExecutorService, final REF id,
                                           Class[] childClassArray, Map<Verb, Performer<IMPL, ?>> performerMap,
                                           InnerConferencingObject.PropertyDefinition... properties) {
        // The anonymous delegate below captures the final constructor parameter, not this field,
        // so both return the same reference whatever order these assignments run in.
        this.id = id;
        // The unchecked cast hands this object to the delegate as its IMPL owner. The anonymous
        // subclass supplies the id and sends the child hooks back out, so subclasses of this
        // class, not of the delegate, customise them.
        this.delegate = new InnerParentConferencingObject<ParticipantCodeGroup, IMPL>((IMPL) this, workerExecutorService,
                notificationExecutorService, childClassArray, performerMap, properties) {
            @Override
            public Reference<ParticipantCodeGroup> getId() {
                return id;
            }

            @Override
            public <S extends ConferencingObject<S>> void afterAddChild(Class<S> type, S child) {
                // The qualified this selects the outer object's method. An unqualified call here
                // would resolve to this anonymous class's own afterAddChild and call itself
                // without end.
                DefaultParticipantCodeGroupImpl.this.afterAddChild(type, child);
            }

            @Override
            public <S extends ConferencingObject<S>> void afterRemoveChild(Class<S> type, S child) {
                // Qualified for the same reason as the add hook: an unqualified call would recurse
                // into this override.
                DefaultParticipantCodeGroupImpl.this.afterRemoveChild(type, child);
            }
        };
    }

    /**
     * Empty by default and reached only through the delegate's afterAddChild override. A subclass
     * overrides it to react whenever the delegate invokes that hook for a child of the given type.
     */
    public <S extends ConferencingObject<S>> void afterAddChild(Class<S> type, S child) {
    }

    /**
     * Removal counterpart of afterAddChild. It does nothing unless a subclass overrides it.
     */
    public <S extends ConferencingObject<S>> void afterRemoveChild(Class<S> type, S child) {
    }

    @Override
    public REF getId() {
        // Returns the concrete REF type, whereas the delegate exposes only
        // Reference<ParticipantCodeGroup>; both refer to the same object.
        return this.id;
    }

    /**
     * Listener registration and removal pass straight to the delegate. Listener storage and
     * notification therefore live there, and adding a listener here or on the delegate has the
     * same effect.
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
        // The operation and authentication pass unchanged to the delegate, which was built with
        // the verb-to-performer map from the constructor.
        return delegate.executeAs(auth, op);
    }

    @Override
    public Set<Verb> getAllVerbs() {
        return delegate.getAllVerbs();
    }

    /**
     * getAllVerbsAs takes either an authentication instance or only its class. Both overloads
     * forward without conversion.
     */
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
        // Read from the reference rather than the delegate. The cast to CONN is unchecked, and
        // final keeps subclasses from returning a different connection.
        return (CONN) id.getConnection();
    }

    /**
     * Property metadata and values all come from the delegate, which holds the definitions passed
     * to the constructor.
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

    /**
     * Child listeners can be registered for all children or for one type. Each overload goes to
     * the matching overload on the delegate.
     */
    @Override
    public void addChildListener(ChildListener<? super ParticipantCodeGroup, ? extends ConferencingObject<?>> handler) {
        delegate.addChildListener(handler);
    }

    @Override
    public <S extends ConferencingObject<S>> void addChildListener(Class<S> type, ChildListener<? super ParticipantCodeGroup, ? super S> handler) {
        delegate.addChildListener(type, handler);
    }

    @Override
    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(Class<S> type, PropertyChangeListener listener) {
        delegate.addChildPropertyChangeListener(type, listener);
    }

    @Override
    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(Class<S> type, String property, PropertyChangeListener listener) {
        delegate.addChildPropertyChangeListener(type, property, listener);
    }

    @Override
    public Iterator<Class<? extends ConferencingObject>> childClassIterator() {
        return delegate.childClassIterator();
    }

    @Override
    public <S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> type) {
        return delegate.childIterator(type);
    }

    @Override
    public <S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> type, Filter<? super S>... filter) {
        return delegate.childIterator(type, filter);
    }

    @Override
    public <S extends ConferencingObject<S>> S findChild(Class<S> type, Reference<S> id) throws UnknownChildObjectException {
        // findChild declares UnknownChildObjectException and lookupChild below does not. Both
        // forward, so the delegate alone decides whether a missing child throws or yields a
        // result.
        return delegate.findChild(type, id);
    }

    @Override
    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(Class<S> type, Reference<T> childId) throws UnknownChildObjectException {
        // Parent searches take the child's reference and the parent type, and forward like the
        // child lookups.
        return delegate.findParents(type, childId);
    }

    @Override
    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> type) {
        return delegate.getAllChildren(type);
    }

    @Override
    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> type, Filter<? super S>... filter) {
        return delegate.getAllChildren(type, filter);
    }

    @Override
    public Set<Class<? extends ConferencingObject>> getChildClasses() {
        return delegate.getChildClasses();
    }

    @Override
    public <S extends ConferencingObject<S>> Collection<S> getChildren(Class<S> type) {
        return delegate.getChildren(type);
    }

    @Override
    public <S extends ConferencingObject<S>> Collection<S> getChildren(Class<S> type, Filter<? super S>... filter) {
        return delegate.getChildren(type, filter);
    }

    @Override
    public <S extends ConferencingObject<S>> S lookupChild(Class<S> type, Reference<S> id) {
        return delegate.lookupChild(type, id);
    }

    @Override
    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(Class<S> type, Reference<T> childId) {
        return delegate.lookupParents(type, childId);
    }

    @Override
    public void removeChildListener(ChildListener<? super ParticipantCodeGroup, ? extends ConferencingObject<?>> handler) {
        delegate.removeChildListener(handler);
    }

    @Override
    public <S extends ConferencingObject<S>> void removeChildListener(Class<S> type, ChildListener<? super ParticipantCodeGroup, ? super S> handler) {
        delegate.removeChildListener(type, handler);
    }

    @Override
    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(Class<S> type, PropertyChangeListener listener) {
        delegate.removeChildPropertyChangeListener(type, listener);
    }

    @Override
    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(Class<S> type, String property, PropertyChangeListener listener) {
        delegate.removeChildPropertyChangeListener(type, property, listener);
    }

    @Override
    public final void updateDynamicVerbs() {
        // This and the setters below are final, so subclasses cannot intercept verb, property or
        // state updates. Every change goes through the delegate.
        delegate.updateDynamicVerbs();
    }

    @Override
    public final void setProperty(String property, Object value) {
        delegate.setProperty(property, value);
    }

    @Override
    public final void setProperty(String property, Object value, boolean allowed) {
        // The allowed flag is forwarded untouched. Its effect is decided by the delegate.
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

    @Override
    public final void setState(Map<String, Object> state, State stateChild, boolean enabled) {
        // The map-taking state and property overloads pass the caller's map through with the
        // state. How that map is read or changed is left to the delegate.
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

    @Override
    public ExecutorService getWorkerExecutorService() {
        // Returns whatever executors the delegate holds; the constructor handed it the worker and
        // notification services.
        return delegate.getWorkerExecutorService();
    }

    @Override
    public ExecutorService getNotificationExecutorService() {
        return delegate.getNotificationExecutorService();
    }

    @Override
    public void checkOpen() {
        // Lifecycle checks and teardown belong to the delegate. This object adds no checks of its
        // own.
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

    @Override
    public <S extends ConferencingObject<S>> void addChild(Class<S> type, S child) {
        // Child mutation goes through the delegate, which owns the child collections and whose
        // hook overrides lead to afterAddChild and afterRemoveChild above.
        delegate.addChild(type, child);
    }

    @Override
    public <S extends ConferencingObject<S>> void removeChild(Class<S> type, S child) {
        delegate.removeChild(type, child);
    }

    @Override
    public <S extends ConferencingObject<S>> void removeChildren(Class<S> type) {
        delegate.removeChildren(type);
    }

    @Override
    public void removeChildren() {
        // The no-argument overload forwards to the delegate's own removeChildren rather than
        // looping over child classes here.
        delegate.removeChildren();
    }

    @Override
    public CountDownLatch notifyDTMF(Collection<DTMFListener> listeners, DTMFEvent event) {
        // The returned CountDownLatch is the delegate's. A caller can await it to block until it
        // counts down.
        return delegate.notifyDTMF(listeners, event);
    }

    @Override
    public void addPCLProvider(PCLProvider pclProvider) {
        // Property-change-listener providers are registered and removed on the delegate, so it
        // alone tracks them.
        delegate.addPCLProvider(pclProvider);
    }

    @Override
    public void removePCLProvider(PCLProvider pclProvider) {
        delegate.removePCLProvider(pclProvider);
    }
}

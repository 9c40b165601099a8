/*
 * Implements a conference as a container of child conferencing objects by forwarding its work to
 * an InnerParentConferencingObject created in the constructor. That delegate is an anonymous
 * subclass that takes its reference from this conference's id field. It also routes its
 * afterAddChild and afterRemoveChild callbacks back to the same-named methods here, which are
 * empty hooks that subclasses can override. Child management, child listeners and lookups,
 * properties, states, verbs, executors, open and close checks, and PCL providers all pass straight
 * through, while execute and executeAs call checkOpen first. Adding or removing DTMF listeners
 * throws UnsupportedOperationException, yet notifyDTMF is still forwarded.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.Filter;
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
 * Default implementation of the {@link Conference} class.
 *
 * @param <REF> the type of the reference that the instances of this implementation use
 */
public class DefaultConferenceImpl<IMPL extends Conference, REF extends Reference<Conference>, CONN extends Connection>
        extends Conference
        implements MutableConferencingObjectContainer, PCLConsumer {
    /**
     * Holds this conference's children, child listeners, properties and states; nearly every
     * public method below is a one-line forward to it.
     */
    private final InnerParentConferencingObject<Conference, IMPL> delegate;
    /**
     * Reference identifying this conference, read by getId, by getConnection and by the delegate's
     * overridden getId.
     */
    private final REF id;


    /**
     * childClasses lists the child types the delegate will manage, performerMap maps each verb to
     * its performer, and properties supplies the property definitions; all are handed to the
     * delegate unchanged.
     */
    public DefaultConferenceImpl(
            final ExecutorService workerExecutorService,
            final ExecutorService notificationExecutorService,
            final REF id,
            final Class[] childClasses,
            final Map<Verb, Performer<IMPL, ?>> performerMap,
            final InnerConferencingObject.PropertyDefinition... properties) {

        // Evaluated only when assertions are enabled, and it requires at least one property
        // definition per field declared directly on Conference, since getDeclaredFields counts no
        // inherited fields; for example, if Conference declared 5 fields, passing 4 definitions
        // would fail and 5 or more would pass.
        assert properties.length >= Conference.class.getDeclaredFields().length;

        // Set before the delegate is built, so a getId call made from the delegate's constructor
        // returns the reference rather than null.
        this.id = id;

        // (IMPL) this is an unchecked, erased cast; IMPL must be a type this conference actually
        // implements, or the mismatch shows up later wherever the delegate uses it as IMPL.
        delegate =
                new InnerParentConferencingObject<Conference, IMPL>((IMPL) this, workerExecutorService,
                        notificationExecutorService, childClasses, performerMap, properties) {
                    @Override
                    public Reference<Conference> getId() {
                        return DefaultConferenceImpl.this.id;
                    }


                    // Routes the delegate's child-added callback to this class's overridable hook,
                    // so subclasses can react without touching the anonymous delegate; the removal
                    // callback below is routed the same way.
                    @Override
                    public <S extends ConferencingObject<S>> void afterAddChild(
                            final Class<S> clazz,
                            final S instance) {
                        DefaultConferenceImpl.this.afterAddChild(clazz, instance);
                    }


                    @Override
                    public <S extends ConferencingObject<S>> void afterRemoveChild(
                            final Class<S> clazz,
                            final S instance) {
                        DefaultConferenceImpl.this.afterRemoveChild(clazz, instance);
                    }
                };
    }


    /**
     * Empty by default, so a child added with no override has no extra effect here; subclasses
     * override it to receive the child's class and instance as the delegate passes them.
     */
    public <S extends ConferencingObject<S>> void afterAddChild(
            final Class<S> clazz,
            final S instance) {
    }


    /**
     * Empty by default; it is the override point for the child-removed callback that the delegate
     * routes here.
     */
    public <S extends ConferencingObject<S>> void afterRemoveChild(
            final Class<S> clazz,
            final S instance) {
    }


    /**
     * Final, so subclasses cannot report a reference other than the one the delegate also returns.
     */
    @Override
    public final REF getId() {
        return id;
    }


    public void addAvailableVerbsChangeListener(
            final AvailableVerbsChangeListener listener) {
        delegate.addAvailableVerbsChangeListener(listener);
    }


    public void addPropertyChangeListener(
            final PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }


    public void addPropertyChangeListener(
            final String property,
            final PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(property, listener);
    }


    public void addStateChangeListener(
            final State state,
            final StateChangeListener listener) {
        delegate.addStateChangeListener(state, listener);
    }


    /**
     * checkOpen runs before the delegate sees the operation, so whatever it throws stops execution
     * before any performer is reached.
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP execute(
            final OP operation) {

        delegate.checkOpen();
        return delegate.execute(operation);
    }


    /**
     * Follows the same order as execute: the open check comes first, then the authenticated
     * execution in the delegate.
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(
            final CPAuthentication authentication,
            final OP operation) {

        delegate.checkOpen();
        return delegate.executeAs(authentication, operation);
    }


    public Set<Verb> getAllVerbs() {
        return delegate.getAllVerbs();
    }


    public Set<Verb> getAllVerbsAs(
            final CPAuthentication authentication) {
        return delegate.getAllVerbsAs(authentication);
    }


    public Set<Verb> getAllVerbsAs(
            final Class<? extends CPAuthentication> clazz) {
        return delegate.getAllVerbsAs(clazz);
    }


    /**
     * The unchecked cast is erased to the Connection bound, so a reference whose connection is not
     * a CONN fails only at the caller's use of the result.
     */
    @SuppressWarnings("unchecked")
    public final CONN getConnection() {
        return (CONN) id.getConnection();
    }


    public Set<String> getProperties() {
        return delegate.getProperties();
    }


    public Set<String> getProperties(
            final PropertyType type) {
        return delegate.getProperties(type);
    }


    public Class getPropertyClass(
            final String property) {
        return delegate.getPropertyClass(property);
    }


    public Map<String, Class> getPropertyClasses() {
        return delegate.getPropertyClasses();
    }


    public PropertyType getPropertyType(
            final String property) {
        return delegate.getPropertyType(property);
    }


    public Object getPropertyValue(
            final String property) {
        return delegate.getPropertyValue(property);
    }


    public Map<String, Object> getPropertyValues() {
        return delegate.getPropertyValues();
    }


    public Set<State> getState() {
        return delegate.getState();
    }


    public Set<Verb> getVerbsAs(
            final CPAuthentication authentication) {
        return delegate.getVerbsAs(authentication);
    }


    public void removeAvailableVerbsChangeListener(
            final AvailableVerbsChangeListener listener) {
        delegate.removeAvailableVerbsChangeListener(listener);
    }


    public void removePropertyChangeListener(
            final PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }


    public void removePropertyChangeListener(
            final String property,
            final PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(property, listener);
    }


    public void removeStateChangeListener(
            final State state,
            final StateChangeListener listener) {
        delegate.removeStateChangeListener(state, listener);
    }


    /**
     * Registers a listener for children of every class; the overload below narrows it to children
     * of one class.
     */
    public void addChildListener(
            final ChildListener<? super Conference, ? extends ConferencingObject<?>> childListener) {
        delegate.addChildListener(childListener);
    }


    public <S extends ConferencingObject<S>> void addChildListener(
            final Class<S> clazz,
            final ChildListener<? super Conference, ? super S> childListener) {
        delegate.addChildListener(clazz, childListener);
    }


    /**
     * Registers through the delegate a property listener scoped to children of clazz; the
     * three-argument form below also limits it to one property name.
     */
    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
            final Class<S> clazz,
            final PropertyChangeListener listener) {
        delegate.addChildPropertyChangeListener(clazz, listener);
    }


    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
            final Class<S> clazz,
            final String property,
            final PropertyChangeListener listener) {
        delegate.addChildPropertyChangeListener(clazz, property, listener);
    }


    /**
     * Iterates the child classes the delegate manages, as configured by childClasses in the
     * constructor.
     */
    public Iterator<Class<? extends ConferencingObject>> childClassIterator() {
        return delegate.childClassIterator();
    }


    public <S extends ConferencingObject<S>> Iterator<S> childIterator(
            final Class<S> clazz) {
        return delegate.childIterator(clazz);
    }


    /**
     * filters is a varargs array, so callers may pass none; how several filters combine is decided
     * by the delegate, as in the other filtered overloads below.
     */
    public <S extends ConferencingObject<S>> Iterator<S> childIterator(
            final Class<S> clazz,
            final Filter<? super S>... filters) {
        return delegate.childIterator(clazz, filters);
    }


    /**
     * Declares UnknownChildObjectException for a reference the delegate cannot resolve;
     * lookupChild below is the variant without that checked exception.
     */
    public <S extends ConferencingObject<S>> S findChild(
            final Class<S> clazz,
            final Reference<S> ref)
            throws UnknownChildObjectException {
        return delegate.findChild(clazz, ref);
    }


    /**
     * Looks for containers of type clazz that hold the referenced grandchild and may throw
     * UnknownChildObjectException; lookupParents below omits that checked exception.
     */
    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(
            final Class<S> clazz,
            final Reference<T> grandChildRef)
            throws UnknownChildObjectException {
        return delegate.findParents(clazz, grandChildRef);
    }


    /**
     * getAllChildren and getChildren both forward unchanged, so any difference in which children
     * they return lies in the delegate.
     */
    @Override
    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(
            Class<S> clazz) {
        return delegate.getAllChildren(clazz);
    }


    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(
            final Class<S> clazz,
            final Filter<? super S>... filters) {
        return delegate.getAllChildren(clazz, filters);
    }


    public Set<Class<? extends ConferencingObject>> getChildClasses() {
        return delegate.getChildClasses();
    }


    public <S extends ConferencingObject<S>> Collection<S> getChildren(
            final Class<S> clazz) {
        return delegate.getChildren(clazz);
    }


    public <S extends ConferencingObject<S>> Collection<S> getChildren(
            final Class<S> clazz,
            final Filter<? super S>... filters) {
        return delegate.getChildren(clazz, filters);
    }


    public <S extends ConferencingObject<S>> S lookupChild(
            final Class<S> clazz,
            final Reference<S> ref) {
        return delegate.lookupChild(clazz, ref);
    }


    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(
            final Class<S> clazz,
            final Reference<T> grandChildRef) {
        return delegate.lookupParents(clazz, grandChildRef);
    }


    public void removeChildListener(
            final ChildListener<? super Conference, ? extends ConferencingObject<?>> childListener) {
        delegate.removeChildListener(childListener);
    }


    public <S extends ConferencingObject<S>> void removeChildListener(
            final Class<S> clazz,
            final ChildListener<? super Conference, ? super S> childListener) {
        delegate.removeChildListener(clazz, childListener);
    }


    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
            final Class<S> clazz,
            final PropertyChangeListener listener) {
        delegate.removeChildPropertyChangeListener(clazz, listener);
    }


    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
            final Class<S> clazz,
            final String property,
            final PropertyChangeListener listener) {
        delegate.removeChildPropertyChangeListener(clazz, property, listener);
    }


    /**
     * Throws for every listener, as removeDTMFListener below does; this class never stores DTMF
     * listeners.
     */
    public void addDTMFListener(DTMFListener listener) {
        throw new UnsupportedOperationException("Not implemented");
    }


    public void removeDTMFListener(DTMFListener listener) {
        throw new UnsupportedOperationException("Not implemented");
    }


    /**
     * Final, like the setters and setState below, so these state changes always go through the
     * delegate.
     */
    public final void updateDynamicVerbs() {
        delegate.updateDynamicVerbs();
    }


    public final void setProperty(String property, Object value) {
        delegate.setProperty(property, value);
    }


    /**
     * The checkOpen flag is forwarded as given, so the caller chooses whether the delegate
     * performs its open check for this write.
     */
    public final void setProperty(String property, Object value, boolean checkOpen) {
        delegate.setProperty(property, value, checkOpen);
    }


    public final void setProperties(Map<String, Object> properties) {
        delegate.setProperties(properties);
    }


    public final void setState(State state, boolean enabled) {
        delegate.setState(state, enabled);
    }


    /**
     * The delta variants pass a caller-supplied map along with the state or property; the delegate
     * alone decides how that map is used.
     */
    public final void setState(Map<String, Object> delta, State state, boolean enabled) {
        delegate.setState(delta, state, enabled);
    }


    public boolean isInState(State state) {
        return delegate.isInState(state);
    }


    public boolean isStateInDelta(State state, Map<String, Object> delta) {
        return delegate.isStateInDelta(state, delta);
    }


    public void addState(State state) {
        delegate.addState(state);
    }


    public void removeState(State state) {
        delegate.removeState(state);
    }


    public void addState(Map<String, Object> delta, State state) {
        delegate.addState(delta, state);
    }


    public Set<State> getState(Map<String, Object> delta) {
        return delegate.getState(delta);
    }


    public Object getPropertyValue(Map<String, Object> delta, String property) {
        return delegate.getPropertyValue(delta, property);
    }


    public void removeState(Map<String, Object> delta, State state) {
        delegate.removeState(delta, state);
    }


    public ExecutorService getWorkerExecutorService() {
        return delegate.getWorkerExecutorService();
    }


    public ExecutorService getNotificationExecutorService() {
        return delegate.getNotificationExecutorService();
    }


    /**
     * checkOpen, tearDown and checkClosed act on the delegate's lifecycle; execute and executeAs
     * above rely on checkOpen through the delegate directly.
     */
    public void checkOpen() {
        delegate.checkOpen();
    }


    public void tearDown() {
        delegate.tearDown();
    }


    public void checkClosed() {
        delegate.checkClosed();
    }


    /**
     * Children enter and leave through the delegate, which is where the afterAddChild and
     * afterRemoveChild hooks above are routed from.
     */
    public <S extends ConferencingObject<S>> void addChild(Class<S> clazz, S instance) {
        delegate.addChild(clazz, instance);
    }


    public <S extends ConferencingObject<S>> void removeChild(Class<S> clazz, S instance) {
        delegate.removeChild(clazz, instance);
    }


    /**
     * Removes the children of one class through the delegate; the no-argument overload below
     * applies to all child classes.
     */
    public <S extends ConferencingObject<S>> void removeChildren(
            Class<S> clazz) {
        delegate.removeChildren(clazz);
    }


    public void removeChildren() {
        delegate.removeChildren();
    }


    /**
     * The listener collection comes from the caller, and the returned CountDownLatch is the
     * delegate's, which the caller can await.
     */
    public CountDownLatch notifyDTMF(
            Collection<DTMFListener> listeners, DTMFEvent event) {
        return delegate.notifyDTMF(listeners, event);
    }


    /**
     * Provider registration and removal go only to the delegate, so this conference acts as a
     * PCLConsumer purely by forwarding.
     */
    public void addPCLProvider(PCLProvider provider) {
        delegate.addPCLProvider(provider);
    }


    public void removePCLProvider(PCLProvider provider) {
        delegate.removePCLProvider(provider);
    }

}

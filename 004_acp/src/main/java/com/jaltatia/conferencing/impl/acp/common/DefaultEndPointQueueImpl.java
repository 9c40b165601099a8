/*
 * Implements an end-point queue by wrapping an InnerConferencingObjectQueue and forwarding
 * listener, property, state, verb, child, entry and lifecycle calls to it. The class keeps only
 * the reference id as its own state. The delegate reads that id through an anonymous subclass's
 * getId, so both report the same identity. The same subclass sends the delegate's afterAddChild
 * and afterRemoveChild hooks back to this object's methods of those names, which subclasses of
 * this class can override. execute and executeAs call the delegate's checkOpen before dispatching.
 * The DTMF listener methods throw instead of forwarding.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.EndPointQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.ConferencingObjectQueueListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * The Class DefaultEndPointQueueImpl.
 *
 * @param <IMPL> the generic type
 * @param <REF>  the generic type
 * @param <CONN> the generic type
 */
public class DefaultEndPointQueueImpl<IMPL extends EndPointQueue, REF extends Reference<EndPointQueue>, CONN extends Connection> extends
        EndPointQueue implements MutableConferencingObjectQueue<EndPoint>, PCLConsumer {

	/**
	 * Holds the properties, state, verbs, listeners, children and entries of this queue. It is
	 * created once in the constructor and is final, so every forwarding method below reaches the
	 * same instance.
	 */
	private final InnerConferencingObjectQueue<EndPointQueue, IMPL, EndPoint> delegate;

	/**
	 * Reference that identifies this queue. Both this class's getId and the delegate's overridden
	 * getId return this field, so the two always agree.
	 */
	private final REF id;

	/**
	 * Instantiates a new default end point queue impl.
	 *
	 * @param workerExecutorService       the worker executor service
	 * @param notificationExecutorService the notification executor service
	 * @param id                          the id
	 * @param queueSortComparator         the queue sort comparator
	 * @param performerMap                the performer map
	 * @param properties                  the properties
	 */
	public DefaultEndPointQueueImpl(final ExecutorService workerExecutorService, final ExecutorService notificationExecutorService, final REF id, final Comparator<? super EndPoint> queueSortComparator,
		final Map<Verb, Performer<IMPL, ?>> performerMap, final InnerConferencingObject.PropertyDefinition... properties) {
		// Assigned before the delegate is built, so a getId call made during the delegate's
		// constructor sees this reference rather than null.
		this.id = id;
		// Passes this wrapper, cast unchecked to IMPL, as the object the delegate acts for, along
		// with both executors, EndPoint.class as the entry type, the sort comparator, the
		// performer map and the property definitions, all unchanged.
		delegate = new InnerConferencingObjectQueue<EndPointQueue, IMPL, EndPoint>((IMPL) this, workerExecutorService, notificationExecutorService, EndPoint.class, queueSortComparator, performerMap, properties) {

			// Returns the outer id field, so identity lives in one place and the delegate has no
			// copy of its own.
			@Override
			public Reference<EndPointQueue> getId() {
				return DefaultEndPointQueueImpl.this.id;
			}

			// Sends the delegate's post-add hook to the outer afterAddChild, which is the point
			// where subclasses of this class can react.
			@Override
			public <S extends ConferencingObject<S>> void afterAddChild(final Class<S> clazz, final S instance) {
				DefaultEndPointQueueImpl.this.afterAddChild(clazz, instance);
			}

			// Sends the delegate's post-remove hook to the outer afterRemoveChild, in the same way
			// as the add hook above.
			@Override
			public <S extends ConferencingObject<S>> void afterRemoveChild(Class<S> clazz, S instance) {
				DefaultEndPointQueueImpl.this.afterRemoveChild(clazz, instance);
			}

		};
	}

	/**
	 * After add child.
	 *
	 * @param <S>      the generic type
	 * @param clazz    the clazz
	 * @param instance the instance
	 */
	public <S extends ConferencingObject<S>> void afterAddChild(final Class<S> clazz, final S instance) {
		// Do nothing here, override to change behaviour
	}

	/**
	 * After remove child.
	 *
	 * @param <S>      the generic type
	 * @param clazz    the clazz
	 * @param instance the instance
	 */
	public <S extends ConferencingObject<S>> void afterRemoveChild(final Class<S> clazz, final S instance) {
		// Do nothing here, override to change behaviour
	}

	/**
	 * Returns the reference with its concrete REF type, which is narrower than the
	 * Reference<EndPointQueue> that the delegate's getId declares.
	 */
	public REF getId() {
		return id;
	}

	public void addAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener) {
		delegate.addAvailableVerbsChangeListener(listener);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		delegate.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(final String property, final PropertyChangeListener listener) {
		delegate.addPropertyChangeListener(property, listener);
	}

	public void addStateChangeListener(final State state, final StateChangeListener listener) {
		delegate.addStateChangeListener(state, listener);
	}

	/**
	 * Calls checkOpen on the delegate before handing over the operation, so that check applies to
	 * every operation sent through this method. The returned OP is whatever the delegate returns.
	 */
	public <OP extends Operation<RESULT, OP>, RESULT> OP execute(final OP operation) {
		delegate.checkOpen();
		return delegate.execute(operation);
	}

	/**
	 * Uses the same order as execute: checkOpen runs first, then the delegate runs the operation
	 * under the given authentication.
	 */
	public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(final CPAuthentication authentication, final OP operation) {
		delegate.checkOpen();
		return delegate.executeAs(authentication, operation);
	}

	public Set<Verb> getAllVerbs() {
		return delegate.getAllVerbs();
	}

	public Set<Verb> getAllVerbsAs(final CPAuthentication authentication) {
		return delegate.getAllVerbsAs(authentication);
	}

	public Set<Verb> getAllVerbsAs(final Class<? extends CPAuthentication> clazz) {
		return delegate.getAllVerbsAs(clazz);
	}

	/**
	 * Derives the connection from the reference instead of storing it. Under erasure the cast to
	 * CONN does no runtime check here, so a mismatch shows up only where the caller uses the
	 * result as CONN. The method is final, so subclasses cannot supply a different source.
	 */
	public final CONN getConnection() {
		return (CONN) id.getConnection();
	}

	public Set<String> getProperties() {
		return delegate.getProperties();
	}

	public Set<String> getProperties(final PropertyType type) {
		return delegate.getProperties(type);
	}

	public Class getPropertyClass(final String property) {
		return delegate.getPropertyClass(property);
	}

	public Map<String, Class> getPropertyClasses() {
		return delegate.getPropertyClasses();
	}

	public PropertyType getPropertyType(final String property) {
		return delegate.getPropertyType(property);
	}

	public Object getPropertyValue(final String property) {
		return delegate.getPropertyValue(property);
	}

	public Map<String, Object> getPropertyValues() {
		return delegate.getPropertyValues();
	}

	public Set<State> getState() {
		return delegate.getState();
	}

	public Set<Verb> getVerbsAs(final CPAuthentication authentication) {
		return delegate.getVerbsAs(authentication);
	}

	public void removeAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener) {
		delegate.removeAvailableVerbsChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		delegate.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final String property, final PropertyChangeListener listener) {
		delegate.removePropertyChangeListener(property, listener);
	}

	public void removeStateChangeListener(final State state, final StateChangeListener listener) {
		delegate.removeStateChangeListener(state, listener);
	}

	/**
	 * From here to removeChildPropertyChangeListener, each child-related call is passed unchanged
	 * to the same delegate that addChild and removeChild write to.
	 */
	public void addChildListener(ChildListener<? super EndPointQueue, ? extends ConferencingObject<?>> childListener) {
		delegate.addChildListener(childListener);
	}

	public <S extends ConferencingObject<S>> void addChildListener(Class<S> clazz, ChildListener<? super EndPointQueue, ? super S> childListener) {
		delegate.addChildListener(clazz, childListener);
	}

	@Override
	public <S extends ConferencingObject<S>> List<S> getChildren(Class<S> childClass) {
		return delegate.getChildren(childClass);
	}

	public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(final Class<S> clazz, final PropertyChangeListener listener) {
		delegate.addChildPropertyChangeListener(clazz, listener);
	}

	@Override
	public <S extends ConferencingObject<S>> List<S> getChildren(Class<S> childClass, Filter<? super S>... filters) {
		return delegate.getChildren(childClass, filters);
	}

	public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(final Class<S> clazz, final String property, final PropertyChangeListener listener) {
		delegate.addChildPropertyChangeListener(clazz, property, listener);
	}

	public Iterator<Class<? extends ConferencingObject>> childClassIterator() {
		return delegate.childClassIterator();
	}

	public <S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> childClass) {
		return delegate.childIterator(childClass);
	}

	public <S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> childClass, Filter<? super S>... filters) {
		return delegate.childIterator(childClass, filters);
	}

	/**
	 * Declares UnknownChildObjectException, whereas lookupChild declares no checked exception for
	 * the same arguments.
	 */
	public <S extends ConferencingObject<S>> S findChild(Class<S> childClass, Reference<S> id) throws UnknownChildObjectException {
		return delegate.findChild(childClass, id);
	}

	/**
	 * Like findChild, this declares UnknownChildObjectException, while lookupParents, taking the
	 * same arguments, declares none.
	 */
	public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(final Class<S> parentClass, final Reference<T> grandChildRef)
		throws UnknownChildObjectException {
		return delegate.findParents(parentClass, grandChildRef);
	}

	public <S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> childClass) {
		return delegate.getAllChildren(childClass);
	}

	/**
	 * Calling this with no filters binds to the getAllChildren(Class) overload above, not to this
	 * varargs form.
	 */
	public <S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> childClass, Filter<? super S>... filters) {
		return delegate.getAllChildren(childClass, filters);
	}

	public Set<Class<? extends ConferencingObject>> getChildClasses() {
		return delegate.getChildClasses();
	}

	public <S extends ConferencingObject<S>> S lookupChild(Class<S> childClass, Reference<S> id) {
		return delegate.lookupChild(childClass, id);
	}

	public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(final Class<S> parentClass, final Reference<T> grandChildRef) {
		return delegate.lookupParents(parentClass, grandChildRef);
	}

	public void removeChildListener(ChildListener<? super EndPointQueue, ? extends ConferencingObject<?>> childListener) {
		delegate.removeChildListener(childListener);
	}

	public <S extends ConferencingObject<S>> void removeChildListener(Class<S> clazz, ChildListener<? super EndPointQueue, ? super S> childListener) {
		delegate.removeChildListener(clazz, childListener);
	}

	public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(final Class<S> clazz, final PropertyChangeListener listener) {
		delegate.removeChildPropertyChangeListener(clazz, listener);
	}

	public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(final Class<S> clazz, final String property, final PropertyChangeListener listener) {
		delegate.removeChildPropertyChangeListener(clazz, property, listener);
	}

	/**
	 * Entries are the EndPoint instances in the queue. Both queue listeners and plain child
	 * listeners can be registered for them, each through its own overload, and both kinds are
	 * forwarded unchanged.
	 */
	public void addEntryListener(ConferencingObjectQueueListener<? super EndPointQueue, ? super EndPoint> conferencingObjectQueueListener) {
		delegate.addEntryListener(conferencingObjectQueueListener);
	}

	public void addEntryListener(ChildListener<? super EndPointQueue, ? super EndPoint> childListener) {
		delegate.addEntryListener(childListener);
	}

	public void addEntryPropertyChangeListener(PropertyChangeListener listener) {
		delegate.addEntryPropertyChangeListener(listener);
	}

	public void addEntryPropertyChangeListener(String property, PropertyChangeListener listener) {
		delegate.addEntryPropertyChangeListener(property, listener);
	}

	@Override
	public EndPoint findEntry(Reference<EndPoint> ref) throws UnknownChildObjectException {
		return delegate.findEntry(ref);
	}

	public List<EndPoint> getEntries() {
		return delegate.getEntries();
	}

	/**
	 * A call with no filters binds to the no-argument getEntries above, because Java picks the
	 * non-varargs overload first. This form therefore always receives an explicit filter array.
	 */
	public List<EndPoint> getEntries(Filter<? super EndPoint>... filters) {
		return delegate.getEntries(filters);
	}

	public Iterator<EndPoint> iterator(Filter<? super EndPoint>... filters) {
		return delegate.iterator(filters);
	}

	@Override
	public EndPoint lookupEntry(Reference<EndPoint> ref) {
		return delegate.lookupEntry(ref);
	}

	public void removeEntryListener(ConferencingObjectQueueListener<? super EndPointQueue, ? super EndPoint> conferencingObjectQueueListener) {
		delegate.removeEntryListener(conferencingObjectQueueListener);
	}

	public void removeEntryListener(ChildListener<? super EndPointQueue, ? super EndPoint> childListener) {
		delegate.removeEntryListener(childListener);
	}

	public void removeEntryPropertyChangeListener(PropertyChangeListener listener) {
		delegate.removeEntryPropertyChangeListener(listener);
	}

	public void removeEntryPropertyChangeListener(String property, PropertyChangeListener listener) {
		delegate.removeEntryPropertyChangeListener(property, listener);
	}

	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	/**
	 * Always throws UnsupportedOperationException, so DTMF listeners cannot be registered here.
	 * notifyDTMF below still forwards a listener collection that the caller supplies.
	 */
	public void addDTMFListener(DTMFListener listener) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Always throws UnsupportedOperationException, the same as addDTMFListener.
	 */
	public void removeDTMFListener(DTMFListener listener) {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Calls to iterator with no arguments resolve here rather than to the varargs
	 * iterator(Filter...) above.
	 */
	public Iterator<EndPoint> iterator() {
		return delegate.iterator();
	}

	/**
	 * updateDynamicVerbs, setProperty, setProperties and both setState overloads are final, so
	 * subclasses cannot intercept these changes on their way to the delegate.
	 */
	public final void updateDynamicVerbs() {
		delegate.updateDynamicVerbs();
	}

	public final void setProperty(String property, Object value) {
		delegate.setProperty(property, value);
	}

	public final void setProperty(String property, Object value, boolean open) {
		delegate.setProperty(property, value, open);
	}

	public final void setProperties(Map<String, Object> properties) {
		delegate.setProperties(properties);
	}

	public final void setState(State state, boolean open) {
		delegate.setState(state, open);
	}

	public final void setState(Map<String, Object> delta, State state, boolean open) {
		delegate.setState(delta, state, open);
	}

	public boolean isInState(State state) {
		return delegate.isInState(state);
	}

	public boolean isStateInDelta(State state, Map<String, Object> delta) {
		return delegate.isStateInDelta(state, delta);
	}

	/**
	 * addState and removeState, including their delta forms, are not final, unlike setState, so a
	 * subclass may override them.
	 */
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
	 * Public entry to the same check that execute and executeAs run. Those two call the delegate
	 * directly rather than this method, so overriding this method does not change them.
	 */
	public void checkOpen() {
		delegate.checkOpen();
	}

	/**
	 * Forwards teardown to the delegate. Apart from the delegate, this class's only field is the
	 * id, which holds nothing to release.
	 */
	public void tearDown() {
		delegate.tearDown();
	}

	public void checkClosed() {
		delegate.checkClosed();
	}

	/**
	 * Children go into the delegate. Its afterAddChild and afterRemoveChild hooks were overridden
	 * in the constructor to reach this object's methods of the same names.
	 */
	public <S extends ConferencingObject<S>> void addChild(Class<S> clazz, S instance) {
		delegate.addChild(clazz, instance);
	}

	public <S extends ConferencingObject<S>> void removeChild(Class<S> clazz, S instance) {
		delegate.removeChild(clazz, instance);
	}

	public <S extends ConferencingObject<S>> void removeChildren(Class<S> clazz) {
		delegate.removeChildren(clazz);
	}

	public void removeChildren() {
		delegate.removeChildren();

	}

	/**
	 * Returns the delegate's latch. The caller must pass the listeners in, since addDTMFListener
	 * cannot register any.
	 */
	public CountDownLatch notifyDTMF(Collection<DTMFListener> listeners, DTMFEvent event) {
		return delegate.notifyDTMF(listeners, event);
	}

	public void resort() {
		delegate.resort();
	}

	/**
	 * Final, so subclasses always report the comparator that the delegate returns.
	 */
	public final Comparator<? super EndPoint> getQueueSortComparator() {
		return delegate.getQueueSortComparator();
	}

	/**
	 * Provider registration is kept on the delegate. This class holds no provider list, so add and
	 * remove both go there.
	 */
	public void addPCLProvider(PCLProvider provider) {
		delegate.addPCLProvider(provider);
	}

	public void removePCLProvider(PCLProvider provider) {
		delegate.removePCLProvider(provider);
	}

}

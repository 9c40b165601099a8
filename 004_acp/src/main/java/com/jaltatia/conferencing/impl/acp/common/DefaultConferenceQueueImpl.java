/*
 * Presents a conference queue, a sorted container of Conference entries, by forwarding almost
 * every query, listener, property, state, verb and child operation to one
 * InnerConferencingObjectQueue built in the constructor. That delegate is an anonymous subclass
 * whose getId, afterAddChild and afterRemoveChild overrides call back into this object, so the
 * delegate and the wrapper share one reference and provider subclasses can hook child changes
 * without touching the delegate. The delegate holds all mutable state (children, properties,
 * states, listeners, executors, the sort comparator); this class itself keeps only the id.
 * Operation execution first runs the delegate's open check and then hands the operation to the
 * delegate. DTMF listener registration is not supported and throws UnsupportedOperationException.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceQueue;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.Connection;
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
 * The default implementation of a conference queue. It provides a way to implement new providers of ACP conference
 * queue objects, while minimizing the amount of redundancy in the provider implementations. The majority of the methods
 * are delegated to the {@link InnerConferencingObjectQueue} delegate object through the
 * {@link MutableConferencingObjectQueue} interface.
 *
 * @param <IMPL> The actual type of {@link ConferenceQueue} implementation
 * @param <REF> The reference to the queue
 * @param <CONN> The type of connection the queue belongs to
 */
public class DefaultConferenceQueueImpl<IMPL extends ConferenceQueue, REF extends Reference<ConferenceQueue>, CONN extends Connection>
    extends ConferenceQueue
    implements MutableConferencingObjectQueue<Conference>,
    PCLConsumer {

  /**
   * The actual queue object.
   */
  private final InnerConferencingObjectQueue<ConferenceQueue, IMPL, Conference> delegate;

  /**
   * The reference to this queue.
   */
  private final REF id;

  /**
   * Creates a new {@code DefaultConferenceQueueImpl} object.
   *
   * @param workerExecutorService       The thread pool into which the worker taks will be submitted
   * @param notificationExecutorService The thread pool into which the notification tasks will be submitted
   * @param id                          The ID of this queue
   * @param queueSortComparator         The comparator that will be used to sort the queue.
   * @param performerMap                The map of verbs that this queue can execute, and the methods used to perform
   *                                    those verbs.
   * @param properties                  The properties on this queue.
   */
  public DefaultConferenceQueueImpl(
      final ExecutorService workerExecutorService,
      final ExecutorService notificationExecutorService,
      final REF id,
      final Comparator<? super Conference> queueSortComparator,
      final Map<Verb, Performer<IMPL, ?>> performerMap,
      final InnerConferencingObject.PropertyDefinition... properties
  ) {
    // The id is assigned before the delegate is built so that any call to the delegate's getId
    // override, including one made while the delegate's own constructor runs, reads the stored
    // reference instead of null.
    this.id = id;
    // The (IMPL) cast is unchecked because IMPL is erased at runtime, so a mismatch between this
    // object and the IMPL chosen by a subclass surfaces only where the delegate uses the value as
    // IMPL. The same executors, comparator, performer map and property definitions are handed over
    // unchanged, and Conference.class fixes the entry type the delegate manages.
    this.delegate = new InnerConferencingObjectQueue<ConferenceQueue, IMPL, Conference>(
        (IMPL) this,
        workerExecutorService,
        notificationExecutorService,
        Conference.class,
        queueSortComparator,
        performerMap,
        properties
    ) {

      /**
       * {@inheritDoc}
       */
      @Override
      public Reference<ConferenceQueue> getId() {
        // Returns the outer object's id rather than keeping a second copy, so the delegate and
        // this wrapper always report the same reference.
        return DefaultConferenceQueueImpl.this.id;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public <S extends ConferencingObject<S>> void afterAddChild(final Class<S> clazz, final S instance) {
        // Routes the delegate's post-add callback to this class's public hook, which is a no-op
        // here, so a provider subclass that overrides afterAddChild receives the class and
        // instance of each child the delegate reports as added.
        DefaultConferenceQueueImpl.this.afterAddChild(clazz, instance);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public <S extends ConferencingObject<S>> void afterRemoveChild(final Class<S> clazz, final S instance) {
        // Mirrors the add path: the delegate's post-remove callback lands in this class's
        // overridable afterRemoveChild, a no-op unless a subclass overrides it.
        DefaultConferenceQueueImpl.this.afterRemoveChild(clazz, instance);
      }
    };
  }

  /**
   * A method for providers to implement if they want to execute additinal logic after a child is added here. The default
   * implementation of this method in this class is a no-op.
   *
   * @param <S>      The type of child just added
   * @param clazz    The class of the child just added
   * @param instance The instance of the child just added
   */
  public <S extends ConferencingObject<S>> void afterAddChild(final Class<S> clazz, final S instance) {
    // intentional no-op
  }

  /**
   * A method for providers to implement if they want to execute additinal logic after a child is removed from here. The
   * default implementation of this method in this class is a no-op.
   *
   * @param <S>      The type of child just removed
   * @param clazz    The class of the child just removed
   * @param instance The instance of the child just removed
   */
  public <S extends ConferencingObject<S>> void afterRemoveChild(final Class<S> clazz, final S instance) {
    // intentional no-op
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final REF getId() {
    // Final and typed as REF, so callers get the concrete reference type; the delegate's getId
    // returns this same field, typed only as Reference<ConferenceQueue>.
    return this.id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener) {
    this.delegate.addAvailableVerbsChangeListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    this.delegate.addPropertyChangeListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addPropertyChangeListener(final String property, final PropertyChangeListener listener) {
    this.delegate.addPropertyChangeListener(property, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addStateChangeListener(final State state, final StateChangeListener listener) {
    this.delegate.addStateChangeListener(state, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <OP extends Operation<RESULT, OP>, RESULT> OP execute(final OP operation) {
    // The delegate's open check runs before the operation is handed over; if it throws,
    // delegate.execute is never reached and the operation is not returned.
    this.delegate.checkOpen();
    return this.delegate.execute(operation);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(final CPAuthentication authentication, final OP operation) {
    // Same guard as execute: the open check comes first, and only then does the delegate run the
    // operation with the supplied authentication.
    this.delegate.checkOpen();
    return this.delegate.executeAs(authentication, operation);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<Verb> getAllVerbs() {
    return this.delegate.getAllVerbs();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<Verb> getAllVerbsAs(final CPAuthentication authentication) {
    return this.delegate.getAllVerbsAs(authentication);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<Verb> getAllVerbsAs(final Class<? extends CPAuthentication> credentialsClass) {
    return this.delegate.getAllVerbsAs(credentialsClass);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final CONN getConnection() {
    // The connection is read from the reference, not from the delegate. The cast to CONN is
    // unchecked because CONN is erased, so a reference holding a different Connection type fails
    // only where the caller uses the result as CONN.
    return (CONN) this.id.getConnection();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<String> getProperties() {
    return this.delegate.getProperties();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<String> getProperties(final PropertyType propType) {
    return this.delegate.getProperties(propType);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class getPropertyClass(final String propName) {
    return this.delegate.getPropertyClass(propName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, Class> getPropertyClasses() {
    return this.delegate.getPropertyClasses();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PropertyType getPropertyType(final String propName) {
    return this.delegate.getPropertyType(propName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getPropertyValue(final String propName) {
    return this.delegate.getPropertyValue(propName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, Object> getPropertyValues() {
    return this.delegate.getPropertyValues();
  }

  /**
   * Returns whatever state set the delegate currently holds; the states are changed through
   * setState, addState and removeState, which also forward to the delegate.
   */
  @Override
  public Set<State> getState() {
    return this.delegate.getState();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<Verb> getVerbsAs(final CPAuthentication authentication) {
    return this.delegate.getVerbsAs(authentication);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener) {
    this.delegate.removeAvailableVerbsChangeListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removePropertyChangeListener(final PropertyChangeListener listener) {
    this.delegate.removePropertyChangeListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removePropertyChangeListener(final String property, final PropertyChangeListener listener) {
    this.delegate.removePropertyChangeListener(property, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeStateChangeListener(final State state, final StateChangeListener listener) {
    this.delegate.removeStateChangeListener(state, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addChildListener(final ChildListener<? super ConferenceQueue, ? extends ConferencingObject<?>> childListener) {
    this.delegate.addChildListener(childListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> void addChildListener(
      final Class<S> clazz,
      final ChildListener<? super ConferenceQueue, ? super S> childListener
  ) {
    this.delegate.addChildListener(clazz, childListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> List<S> getChildren(final Class<S> clazz) {
    // Lists this queue's direct children of the given class as held by the delegate;
    // getAllChildren below is a separate delegate call.
    return delegate.getChildren(clazz);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
      final Class<S> clazz, final PropertyChangeListener listener
  ) {
    this.delegate.addChildPropertyChangeListener(clazz, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> List<S> getChildren(final Class<S> clazz, final Filter<? super S>... filters) {
    return delegate.getChildren(clazz, filters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
      final Class<S> clazz, final String property, final PropertyChangeListener listener
  ) {
    this.delegate.addChildPropertyChangeListener(clazz, property, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Iterator<Class<? extends ConferencingObject>> childClassIterator() {
    return this.delegate.childClassIterator();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> Iterator<S> childIterator(final Class<S> clazz) {
    return this.delegate.childIterator(clazz);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> Iterator<S> childIterator(final Class<S> clazz, final Filter<? super S>... filters) {
    return this.delegate.childIterator(clazz, filters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> S findChild(
      final Class<S> clazz, final Reference<S> id
  ) throws UnknownChildObjectException {
    // Unlike lookupChild below, this variant declares UnknownChildObjectException, which the
    // delegate may throw when no child of the class matches the reference.
    return this.delegate.findChild(clazz, id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(
      final Class<S> clazz, final Reference<T> id
  ) throws UnknownChildObjectException {
    return this.delegate.findParents(clazz, id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> Collection<S> getAllChildren(final Class<S> clazz) {
    return this.delegate.getAllChildren(clazz);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> Collection<S> getAllChildren(
      final Class<S> clazz, final Filter<? super S>... filters
  ) {
    return this.delegate.getAllChildren(clazz, filters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<Class<? extends ConferencingObject>> getChildClasses() {
    return this.delegate.getChildClasses();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> S lookupChild(final Class<S> clazz, final Reference<S> id) {
    // Counterpart of findChild that declares no checked exception, so callers handle a miss by
    // whatever value the delegate returns rather than a catch block.
    return this.delegate.lookupChild(clazz, id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(
      final Class<S> clazz, final Reference<T> id
  ) {
    return this.delegate.lookupParents(clazz, id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeChildListener(final ChildListener<? super ConferenceQueue, ? extends ConferencingObject<?>> childListener) {
    this.delegate.removeChildListener(childListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> void removeChildListener(
      final Class<S> clazz,
      final ChildListener<? super ConferenceQueue, ? super S> childListener
  ) {
    this.delegate.removeChildListener(clazz, childListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
      final Class<S> clazz, final PropertyChangeListener listener
  ) {
    this.delegate.removeChildPropertyChangeListener(clazz, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
      final Class<S> clazz, final String property, final PropertyChangeListener listener
  ) {
    this.delegate.removeChildPropertyChangeListener(clazz, property, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addEntryListener(
      final ConferencingObjectQueueListener<? super ConferenceQueue, ? super Conference> conferencingObjectQueueListener
  ) {
    this.delegate.addEntryListener(conferencingObjectQueueListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addEntryListener(final ChildListener<? super ConferenceQueue, ? super Conference> childListener) {
    this.delegate.addEntryListener(childListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addEntryPropertyChangeListener(final PropertyChangeListener listener) {
    this.delegate.addEntryPropertyChangeListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addEntryPropertyChangeListener(final String property, final PropertyChangeListener listener) {
    this.delegate.addEntryPropertyChangeListener(property, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Conference findEntry(final Reference<Conference> id) throws UnknownChildObjectException {
    // The entry-specific lookup declares UnknownChildObjectException, while lookupEntry below
    // declares none; both are answered by the delegate.
    return this.delegate.findEntry(id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Conference> getEntries() {
    // The order of the returned list is the delegate's, which was given the queueSortComparator
    // passed to the constructor.
    return this.delegate.getEntries();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<Conference> getEntries(final Filter<? super Conference>... filters) {
    return this.delegate.getEntries(filters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Iterator<Conference> iterator(final Filter<? super Conference>... filters) {
    return this.delegate.iterator(filters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Conference lookupEntry(final Reference<Conference> id) {
    return this.delegate.lookupEntry(id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeEntryListener(
      final ConferencingObjectQueueListener<? super ConferenceQueue, ? super Conference> conferencingObjectQueueListener
  ) {
    this.delegate.removeEntryListener(conferencingObjectQueueListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeEntryListener(final ChildListener<? super ConferenceQueue, ? super Conference> childListener) {
    this.delegate.removeEntryListener(childListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeEntryPropertyChangeListener(final PropertyChangeListener listener) {
    this.delegate.removeEntryPropertyChangeListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeEntryPropertyChangeListener(final String property, final PropertyChangeListener listener) {
    this.delegate.removeEntryPropertyChangeListener(property, listener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEmpty() {
    return this.delegate.isEmpty();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Iterator<Conference> iterator() {
    return this.delegate.iterator();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void updateDynamicVerbs() {
    // Final, like the property and state setters below, so provider subclasses cannot change how
    // verbs, properties or states are updated; all of it stays in the delegate.
    this.delegate.updateDynamicVerbs();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setProperty(final String propName, final Object value) {
    // Forwards the property write to the delegate; the three-argument overload below additionally
    // passes the checkOpen flag through unchanged.
    this.delegate.setProperty(propName, value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setProperty(final String propName, final Object value, final boolean checkOpen) {
    // The checkOpen flag is not interpreted here: it goes to the delegate as given, which decides
    // whether an open check applies to this write.
    this.delegate.setProperty(propName, value, checkOpen);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setProperties(final Map<String, Object> newKnownValues) {
    // Passes the whole map to the delegate in one call rather than one setProperty call per entry.
    this.delegate.setProperties(newKnownValues);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setState(final State state, final boolean isOn) {
    // The isOn flag selects between adding and removing the state in the delegate, so one method
    // covers both directions.
    this.delegate.setState(state, isOn);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setState(final Map<String, Object> delta, final State state, final boolean isOn) {
    // This overload works on a caller-supplied delta map, as do isStateInDelta, addState,
    // removeState, getState and getPropertyValue that take a delta below.
    this.delegate.setState(delta, state, isOn);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isInState(final State state) {
    return this.delegate.isInState(state);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isStateInDelta(final State state, final Map<String, Object> delta) {
    return this.delegate.isStateInDelta(state, delta);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addState(final State state) {
    this.delegate.addState(state);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeState(final State state) {
    this.delegate.removeState(state);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addState(final Map<String, Object> delta, final State state) {
    this.delegate.addState(delta, state);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<State> getState(final Map<String, Object> delta) {
    return this.delegate.getState(delta);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getPropertyValue(final Map<String, Object> delta, final String propName) {
    return this.delegate.getPropertyValue(delta, propName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeState(final Map<String, Object> delta, final State state) {
    this.delegate.removeState(delta, state);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void tearDown() {
    // Tear-down is owned entirely by the delegate, which holds the children, listeners and
    // executors; this class keeps no resources of its own to release.
    this.delegate.tearDown();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addDTMFListener(final DTMFListener listener) {
    // Registering a DTMF listener on this queue always throws UnsupportedOperationException, so
    // callers must not rely on receiving DTMF events through this object.
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeDTMFListener(final DTMFListener listener) {
    // Removal throws the same exception as registration, so even a listener that was never added
    // cannot be removed without an exception.
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Returns the worker executor held by the delegate, which received it from the constructor
   * argument.
   */
  @Override
  public ExecutorService getWorkerExecutorService() {
    return this.delegate.getWorkerExecutorService();
  }

  /**
   * Returns the notification executor held by the delegate, kept separate from the worker executor
   * since each was passed in as its own constructor argument.
   */
  @Override
  public ExecutorService getNotificationExecutorService() {
    return this.delegate.getNotificationExecutorService();
  }

  /**
   * Exposes the same open check that execute and executeAs run before delegating, so outside
   * callers can apply the same guard.
   */
  @Override
  public void checkOpen() {
    this.delegate.checkOpen();
  }

  /**
   * Forwards to the delegate's closed check, the counterpart of checkOpen.
   */
  @Override
  public void checkClosed() {
    this.delegate.checkClosed();
  }

  @Override
  public <S extends ConferencingObject<S>> void addChild(final Class<S> clazz, final S instance) {
    // Adds through the delegate, whose anonymous afterAddChild override forwards to this class's
    // hook, so subclass logic placed in afterAddChild is reached by way of the delegate rather
    // than from here.
    this.delegate.addChild(clazz, instance);
  }

  @Override
  public <S extends ConferencingObject<S>> void removeChild(final Class<S> clazz, final S instance) {
    // Removal goes through the delegate, whose afterRemoveChild override forwards back to this
    // class's hook.
    this.delegate.removeChild(clazz, instance);
  }

  @Override
  public <S extends ConferencingObject<S>> void removeChildren(final Class<S> clazz) {
    // Clears only children of the given class in the delegate; the no-argument overload below
    // clears all children.
    this.delegate.removeChildren(clazz);
  }

  @Override
  public void removeChildren() {
    // Clears every child class at once in the delegate.
    this.delegate.removeChildren();
  }

  @Override
  public CountDownLatch notifyDTMF(final Collection<DTMFListener> listeners, final DTMFEvent event) {
    // The listeners to notify are passed in by the caller, so this works independently of
    // addDTMFListener, which always throws; the returned latch comes from the delegate.
    return this.delegate.notifyDTMF(listeners, event);
  }

  @Override
  public void resort() {
    // Asks the delegate to re-sort its entries, using the comparator returned by
    // getQueueSortComparator.
    this.delegate.resort();
  }

  @Override
  public final Comparator<? super Conference> getQueueSortComparator() {
    // Final, and returns the delegate's comparator, which is the one given to the constructor.
    return this.delegate.getQueueSortComparator();
  }

  @Override
  public void addPCLProvider(final PCLProvider provider) {
    // Property-change-listener providers are registered with the delegate.
    this.delegate.addPCLProvider(provider);
  }

  @Override
  public void removePCLProvider(final PCLProvider provider) {
    // Removes a provider previously registered through addPCLProvider, again in the delegate.
    this.delegate.removePCLProvider(provider);
  }
}

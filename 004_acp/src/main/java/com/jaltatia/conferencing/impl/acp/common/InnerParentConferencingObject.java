/*
 * Holds the child objects of a conferencing object and relays events about them. Children are
 * grouped by the child classes fixed at construction, and within each class they are keyed by the
 * child's id reference. addChild stores a child and hooks that class's ChildDelegate into its
 * property events, plus a ChildRemoveOnDeactivate on "active" for ActiveObject children; it then
 * runs the afterAddChild hook and hands a sequence-numbered ChildEvent to the class listeners and
 * then the all-class listeners. removeChild undoes the same steps in the same order. ChildDelegate
 * fans each child property change out to per-property and per-class listener sets kept here, so
 * listeners can be registered before any child exists. Adding needs the object open, while
 * tearDown needs it closed and drops listeners and children without firing events.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.PropertiesChangeEvent;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.impl.acp.common.util.FilteredCheckedCollection;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class InnerParentConferencingObject<T extends ConferencingObjectContainer<T>, IMPL extends T>
    extends InnerConferencingObject<T, IMPL>
    implements ConferencingObjectContainer<T>, MutableConferencingObjectContainer
{

    private static final Logger LOGGER = Logger.getLogger(InnerParentConferencingObject.class);

    /**
     * Add and remove events share this counter, so their numbers form one increasing series per
     * parent. incrementAndGet makes the first event 1 and keeps the numbers unique under
     * concurrent calls.
     */
    private final AtomicLong childEventSequenceNumber = new AtomicLong();
    /**
     * The outer map is fixed after construction and decides which classes may be children. Each
     * inner map holds the children of exactly that class under their getId() reference. Lookups
     * use exact Class equality, so a subclass of a registered class is not a valid key.
     */
    private final Map<Class<? extends ConferencingObject>, ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>>> children;
    /**
     * Listeners for one child class, which are handed each add or remove event before
     * allChildListeners.
     */
    private final Map<Class<? extends ConferencingObject>, Set<ChildListener<? super T, ?>>> childListeners;
    /**
     * Listeners for children of every class. Copy-on-write sets here and below let notification
     * iterate while other threads add or remove listeners.
     */
    private final Set<ChildListener<? super T, ?>> allChildListeners = new CopyOnWriteArraySet<ChildListener<? super T, ?>>();
    /**
     * Per class, the listeners keyed by property name. A name's set is created on the first
     * registration for that name and is never taken out of the map; tearDown only empties it.
     */
    private final Map<Class<? extends ConferencingObject>, ConcurrentMap<String, Set<PropertyChangeListener>>> childPropertyListeners;
    /**
     * Per class, the listeners that receive every property change of any child of that class.
     */
    private final Map<Class<? extends ConferencingObject>, Set<PropertyChangeListener>> childAllPropertyListeners;
    /**
     * One delegate per class, shared by all children of that class. Because addChild registers and
     * removeChild unregisters the very same object, the removal matches the registration.
     */
    private final Map<Class<? extends ConferencingObject>, ChildDelegate> childDelegates;
    /**
     * One deactivation listener per class, attached only to ActiveObject children and only for the
     * "active" property.
     */
    private final Map<Class<? extends ConferencingObject>, ChildRemoveOnDeactivate> childRemoveOnDeactivates;

    /**
     * A null childClasses gives no child classes, so every later addChild fails. Each listed class
     * gets its own empty map, sets, delegate and deactivation listener, and a class listed twice
     * ends up with a single entry. The outer maps are wrapped unmodifiable at the end, which fixes
     * the set of child classes while the inner maps and sets stay mutable.
     */
    protected InnerParentConferencingObject(
        final IMPL source,
        final ExecutorService workerExecutorService,
        final ExecutorService notificationExecutorService,
        final Class[] childClasses,
        final Map<Verb, Performer<IMPL, ?>> performerMap,
        final PropertyDefinition... properties)
    {
        super(source, workerExecutorService, notificationExecutorService, performerMap, properties);

        // initialize working maps
        final Map<Class<? extends ConferencingObject>, ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>>> children =
            new HashMap<Class<? extends ConferencingObject>, ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>>>();
        final Map<Class<? extends ConferencingObject>, Set<ChildListener<? super T, ?>>> childListeners =
            new HashMap<Class<? extends ConferencingObject>, Set<ChildListener<? super T, ?>>>();
        final Map<Class<? extends ConferencingObject>, ConcurrentMap<String, Set<PropertyChangeListener>>> childPropertyListeners =
            new HashMap<Class<? extends ConferencingObject>, ConcurrentMap<String, Set<PropertyChangeListener>>>();
        final Map<Class<? extends ConferencingObject>, Set<PropertyChangeListener>> childAllPropertyListeners =
            new HashMap<Class<? extends ConferencingObject>, Set<PropertyChangeListener>>();
        final Map<Class<? extends ConferencingObject>, ChildDelegate> childDelegates =
            new HashMap<Class<? extends ConferencingObject>, ChildDelegate>();
        final Map<Class<? extends ConferencingObject>, ChildRemoveOnDeactivate> childRemoveOnDeactivates =
            new HashMap<Class<? extends ConferencingObject>, ChildRemoveOnDeactivate>();

        // setup internal maps according to defined child classes
        if (childClasses != null) {
            for (final Class childClass : childClasses) {
                // A class outside the ConferencingObject hierarchy makes the whole construction
                // fail with IllegalArgumentException.
                if (!ConferencingObject.class.isAssignableFrom(childClass)) {
                    throw new IllegalArgumentException(
                        childClass.getName() + " does not implement " +
                        ConferencingObject.class);
                }
                children.put(childClass, new ConcurrentHashMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>>());
                childListeners.put(childClass, new CopyOnWriteArraySet<ChildListener<? super T, ?>>());
                childPropertyListeners.put(childClass, new ConcurrentHashMap<String, Set<PropertyChangeListener>>());
                childAllPropertyListeners.put(childClass, new CopyOnWriteArraySet<PropertyChangeListener>());
                childDelegates.put(childClass, new ChildDelegate(childClass));
                childRemoveOnDeactivates.put(childClass, new ChildRemoveOnDeactivate(childClass));
            }
        }

        // set permanent maps
        this.children = Collections.unmodifiableMap(children);
        this.childListeners = Collections.unmodifiableMap(childListeners);
        this.childPropertyListeners = Collections.unmodifiableMap(childPropertyListeners);
        this.childAllPropertyListeners = Collections.unmodifiableMap(childAllPropertyListeners);
        this.childDelegates = Collections.unmodifiableMap(childDelegates);
        this.childRemoveOnDeactivates = Collections.unmodifiableMap(childRemoveOnDeactivates);
    }

    public void addChildListener(
        final ChildListener<? super T, ? extends ConferencingObject<?>> listener)
    {
        checkOpen();
        // Calling getClass() forces a NullPointerException for a null listener before it can be
        // stored. The other getClass() calls on arguments below serve the same purpose.
        listener.getClass();
        allChildListeners.add(listener);
    }

    public <S extends ConferencingObject<S>> void addChildListener(
        final Class<S> clazz,
        final ChildListener<? super T, ? super S> listener)
    {
        checkOpen();
        listener.getClass();
        final Set<ChildListener<? super T, ?>> listeners = childListeners.get(clazz);
        if (listeners == null) {
            throw new IllegalArgumentException(
                "Unknown child class '" + clazz.getName() + "'.");
        }
        listeners.add(listener);
    }

    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
        final Class<S> clazz,
        final PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        // Listeners here see every property change of every child of clazz, as forwarded by that
        // class's ChildDelegate.
        final Set<PropertyChangeListener> listeners = childAllPropertyListeners.get(clazz);
        if (listeners == null) {
            throw new IllegalArgumentException(
                "Unknown child class '" + clazz.getName() + "'.");
        }
        listeners.add(listener);
    }

    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
        final Class<S> clazz,
        final String property,
        final PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        final ConcurrentMap<String, Set<PropertyChangeListener>> listenerMap = childPropertyListeners.get(clazz);
        if (listenerMap == null) {
            throw new IllegalArgumentException(
                "Unknown child class '" + clazz.getName() + "'.");
        }
        // If two callers both find no set, putIfAbsent keeps the first one stored, and re-reading
        // the map makes both add to that same set. A null property name throws
        // NullPointerException because ConcurrentHashMap rejects null keys.
        Set<PropertyChangeListener> listeners = listenerMap.get(property);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<PropertyChangeListener>();
            listenerMap.putIfAbsent(property, listeners);
            listeners = listenerMap.get(property);
        }
        listeners.add(listener);
    }

    /**
     * Iterates the fixed set of child classes. The key set comes from an unmodifiable map, so
     * removal through the iterator is refused.
     */
    public Iterator<Class<? extends ConferencingObject>> childClassIterator() {
        return children.keySet().iterator();
    }

    public <S extends ConferencingObject<S>> Iterator<S> childIterator(
        final Class<S> clazz)
    {
        // Walks the live view from getChildren, so children added or removed during the walk may
        // or may not appear.
        return getChildren(clazz).iterator();
    }

    public <S extends ConferencingObject<S>> Iterator<S> childIterator(
        final Class<S> clazz,
        final Filter<? super S>... filters)
    {
        // Wraps the live child view with the given filters; FilteredCheckedCollection does the
        // filtering.
        return new FilteredCheckedCollection<S>(getChildren(clazz), clazz, filters).iterator();
    }

    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> S findChild(
        final Class<S> clazz,
        final Reference<S> ref)
        throws UnknownChildObjectException
    {
        // A null ref throws NullPointerException. An unregistered class or an invalid reference
        // throws UnknownChildObjectException naming the class, while a valid reference with no
        // stored child throws it without a message.
        ref.getClass();
        final Map<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>> childMap = children.get(clazz);
        if (childMap == null || !ref.isValid()) {
            throw new UnknownChildObjectException(
                "Not a valid child class: " + clazz);
        }
        final Object result = childMap.get(ref);
        if (result == null) {
            throw new UnknownChildObjectException();
        }
        return clazz.cast(result);
    }

    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(
        final Class<S> clazz,
        final Reference<T> grandChildRef)
        throws UnknownChildObjectException
    {
        // Runs the same one-level search as lookupParents and reports an empty result as an
        // exception.
        final Collection<S> result = lookupParents(clazz, grandChildRef);
        if (result.isEmpty()) {
            throw new UnknownChildObjectException();
        }
        return result;
    }

    /**
     * First collects the direct children of clazz. Then, for each registered child class that is
     * itself a container, it adds every such child's own getAllChildren(clazz), so the search
     * recurses through all levels. The HashSet keeps an object reached through two parents only
     * once, and the result is a copy rather than a live view.
     */
    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(
        final Class<S> clazz)
    {
        final Set<S> result =
            new HashSet<S>(getChildren(clazz));
        for (final Class c : getChildClasses()) {
            if (ConferencingObjectContainer.class.isAssignableFrom(c)) {
                for (final Iterator iterator = getChildren(c).iterator(); iterator.hasNext(); ) {
                    final ConferencingObjectContainer<?> parent =
                        (ConferencingObjectContainer<?>)iterator.next();
                    result.addAll(parent.getAllChildren(clazz));
                }
            }
        }
        return result;
    }

    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(
        final Class<S> clazz,
        final Filter<? super S>... filters)
    {
        return new FilteredCheckedCollection<S>(getAllChildren(clazz), clazz, filters);
    }

    public Set<Class<? extends ConferencingObject>> getChildClasses() {
        return children.keySet();
    }

    /**
     * A null clazz throws NullPointerException, and an unregistered class yields an empty set.
     * Otherwise the result is an unmodifiable view over the live map values, so it shows later
     * adds and removes. The unchecked cast relies on addChild storing only S instances under
     * clazz.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> Collection<S> getChildren(
        final Class<S> clazz)
    {
        clazz.getClass();
        final ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>> map = children.get(clazz);
        if (map == null) {
            return Collections.emptySet();
        }
        final Collection<? extends ConferencingObject> childSet = map.values();

        return (Collection<S>)Collections.unmodifiableCollection(childSet);
    }

    public <S extends ConferencingObject<S>> Collection<S> getChildren(
        final Class<S> clazz,
        final Filter<? super S>... filters)
    {
        return new FilteredCheckedCollection<S>(getChildren(clazz), clazz, filters);
    }

    /**
     * Works like findChild but returns null instead of throwing for an unregistered class, an
     * invalid reference or a missing child. A null ref still throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> S lookupChild(
        final Class<S> clazz,
        final Reference<S> ref)
    {
        ref.getClass();
        final Map<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>> childMap = children.get(clazz);
        if (childMap == null || !ref.isValid()) {
            return null;
        }
        final Object result = childMap.get(ref);
        if (result == null) {
            return null;
        }
        return clazz.cast(result);
    }

    /**
     * Searches one level only: each direct child of clazz is asked whether it directly holds
     * grandChildRef. A class that is not a container yields an empty set before any lookup, and an
     * unregistered class yields one through getChildren.
     */
    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(
        final Class<S> clazz,
        final Reference<T> grandChildRef)
    {
        clazz.getClass();
        if (!ConferencingObjectContainer.class.isAssignableFrom(clazz)) {
            return Collections.emptySet();
        }

        final Collection<S> result = new HashSet<S>();
        final Collection<S> directChildren = getChildren(clazz);
        for (final S instance : directChildren) {
            if (instance.lookupChild(grandChildRef.getReferencedClass(), grandChildRef) != null) {
                result.add(instance);
            }
        }

        return result;
    }

    /**
     * The remove methods skip checkOpen, so listeners can still be dropped after the object is
     * closed. Removing a listener that was never registered changes nothing.
     */
    public void removeChildListener(
        final ChildListener<? super T, ? extends ConferencingObject<?>> listener)
    {
        listener.getClass();
        allChildListeners.remove(listener);
    }

    public <S extends ConferencingObject<S>> void removeChildListener(
        final Class<S> clazz,
        final ChildListener<? super T, ? super S> listener)
    {
        listener.getClass();
        final Set<ChildListener<? super T, ?>> listeners = childListeners.get(clazz);
        if (listeners == null) {
            throw new IllegalArgumentException(
                "Unknown child class '" + clazz.getName() + "'.");
        }
        listeners.remove(listener);
    }

    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
        final Class<S> clazz,
        final PropertyChangeListener listener)
    {
        listener.getClass();
        final Set<PropertyChangeListener> listeners = childAllPropertyListeners.get(clazz);
        if (listeners == null) {
            throw new IllegalArgumentException(
                "Unknown child class '" + clazz.getName() + "'.");
        }
        listeners.remove(listener);
    }

    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
        final Class<S> clazz,
        final String property,
        final PropertyChangeListener listener)
    {
        listener.getClass();
        final ConcurrentMap<String, Set<PropertyChangeListener>> listenerMap = childPropertyListeners.get(clazz);
        if (listenerMap == null) {
            throw new IllegalArgumentException(
                "Unknown child class '" + clazz.getName() + "'.");
        }
        // With no set for this property, nothing was ever registered under it, so there is nothing
        // to remove.
        final Set<PropertyChangeListener> listeners = listenerMap.get(property);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Requires the object to be open and clazz to be registered exactly. The steps run in a fixed
     * order: store the child, wire the listeners, run afterAddChild, then notify. As a result,
     * both the hook and the child listeners see a child that is already in the map and already has
     * its property changes forwarded.
     */
    @SuppressWarnings("unchecked")
    public final <S extends ConferencingObject<S>> void addChild(
        final Class<S> clazz,
        final S instance)
    {
        checkOpen();
        clazz.getClass();
        instance.getClass();

        if (!children.containsKey(clazz)) {
            throw new IllegalArgumentException(
                clazz.getName() + " is not a valid child");
        }
        final ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>> classChildren = children.get(clazz);

        final Reference<S> key = instance.getId();
        // put replaces whatever was stored under the same id and returns it. The identity check
        // below treats only the very same object as already present.
        final Object oldInstance = classChildren.put(key, instance);

        // Adding the same instance again returns here, before any wiring, so its delegates are not
        // registered twice and no event is sent.
        if (instance == oldInstance) {
            // object already present, nothing more to do
            LOGGER.log(Level.FINER, LogMessages.ACOQ0007);
            return;
        }

        // After this point, we know this object was not previously present

        // PCLConsumer children pull their listeners from the delegate;
        // all other children get the delegate registered as a listener.
        if (instance instanceof PCLConsumer) {
            ((PCLConsumer)instance).addPCLProvider(childDelegates.get(clazz));
        }
        else {
            instance.addPropertyChangeListener(childDelegates.get(clazz));
        }
        if (instance instanceof ActiveObject) {
            // The per-class deactivation listener is registered for the "active" property of
            // ActiveObject children only.
            instance.addPropertyChangeListener("active", childRemoveOnDeactivates.get(clazz));
        }

        // give subclasses a chance to maintain static mappings
        afterAddChild(clazz, instance);

        final Set<ChildListener<? super T, ?>> named = childListeners.get(clazz);
        // The event names this object's source as the parent and takes the next shared sequence
        // number, after the map and wiring have been updated.
        final ChildEvent<T, S> evt =
            new ChildEvent<T, S>(getSource(), instance, childEventSequenceNumber.incrementAndGet());
        LOGGER.log(Level.FINER, LogMessages.ACOQ0008);
        // Notifier receives the class listeners before the all-class listeners, and both calls
        // pass the notification executor.
        Notifier.notifyAdd(
            getNotificationExecutorService(), named, evt);
        Notifier.notifyAdd(
            getNotificationExecutorService(), allChildListeners, evt);

    }

    /**
     * Hook for subclasses. addChild calls it only for a newly stored child, after its listener
     * wiring and before any ChildEvent is sent; the default does nothing.
     */
    public <S extends ConferencingObject<S>> void afterAddChild(
        final Class<S> clazz,
        final S instance)
    {
        // default impl does nothing
    }

    /**
     * There is no checkOpen here, so children can be removed from a closed object. Unlike
     * addChild, this leaves the map untouched when a different instance is stored under the same
     * id.
     */
    @SuppressWarnings("unchecked")
    public final <S extends ConferencingObject<S>> void removeChild(
        final Class<S> clazz,
        final S instance)
    {
        clazz.getClass();
        instance.getClass();

        if (!children.containsKey(clazz)) {
            throw new IllegalArgumentException(
                clazz.getName() + " is not a valid child");
        }
        final ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>> classChildren = children.get(clazz);

        final Reference<S> key = instance.getId();
        // The two-argument remove succeeds only while the id still maps to an object equal to
        // instance. If the child is missing, or another thread has already removed it, the method
        // returns here and fires no events.
        if (!classChildren.remove(key, instance)) {
            // ignore the remove silently
            LOGGER.log(Level.FINER, LogMessages.ACOQ0009);
            return;
        }

        // After this point, we know this object was previously present

        if (instance instanceof PCLConsumer) {
            ((PCLConsumer)instance).removePCLProvider(childDelegates.get(clazz));
        }
        else {
            instance.removePropertyChangeListener(childDelegates.get(clazz));
        }
        if (instance instanceof ActiveObject) {
            // Unregisters the same per-class listener objects that addChild attached, before the
            // hook and the events run.
            instance.removePropertyChangeListener("active", childRemoveOnDeactivates.get(clazz));
        }

        // give subclasses a chance to maintain static mappings
        afterRemoveChild(clazz, instance);

        final Set<ChildListener<? super T, ?>> named = childListeners.get(clazz);
        final ChildEvent<T, S> evt =
            new ChildEvent<T, S>(getSource(), instance, childEventSequenceNumber.incrementAndGet());
        LOGGER.log(Level.FINER, LogMessages.ACOQ0008);
        // Same order as in addChild: remove notifications go to the class listeners first, then to
        // the all-class listeners.
        Notifier.notifyRemove(
            getNotificationExecutorService(), named, evt);
        Notifier.notifyRemove(
            getNotificationExecutorService(), allChildListeners, evt);
    }

    /**
     * Hook for subclasses. removeChild calls it only after a successful removal and unwiring,
     * before any remove event goes out; the default does nothing.
     */
    public <S extends ConferencingObject<S>> void afterRemoveChild(
        final Class<S> clazz,
        final S instance)
    {
        // default impl does nothing
    }

    /**
     * Makes at most three passes and stops early once the class map is empty, so children that
     * keep arriving after the third pass stay. Example: pass one removes 5 children while 1 more
     * is added, pass two removes that one, and the now empty map ends the loop. Each removal goes
     * through removeChild, so the hook and a remove event run for every child.
     */
    @SuppressWarnings("unchecked")
    public final <S extends ConferencingObject<S>> void removeChildren(
        final Class<S> clazz)
    {
        clazz.getClass();
        if (!children.containsKey(clazz)) {
            throw new IllegalArgumentException(
                clazz.getName() + " is not a valid child");
        }
        final ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>> classChildren = children.get(clazz);

        // do multiple passes to get everything that might have arrived
        // at the last moment
        for (int i = 0; i < 3 && !classChildren.isEmpty(); ++i) {
            // Copying the values gives each pass a fixed set to work through while removeChild
            // changes the map.
            final Collection<? extends ConferencingObject> instances =
                new HashSet<ConferencingObject>((Collection<? extends ConferencingObject>)classChildren.values());
            for (final Object instance : instances) {
                removeChild(clazz, (S) instance);
            }
        }
    }

    /**
     * Empties every registered class in turn through removeChildren(clazz), firing remove events
     * for each child.
     */
    public final void removeChildren() {
        for (final Class<? extends ConferencingObject> clazz : children.keySet()) {
            removeChildren(clazz);
        }
    }

    /**
     * checkClosed throws unless the object is already closed. Listener sets are emptied in place,
     * and the per-property maps keep their now empty sets. Children are then cleared straight from
     * the maps rather than through removeChild, so no hooks run and no remove events are sent; the
     * base tearDown runs last.
     */
    @Override
    public void tearDown() {
        checkClosed();
        // clear all child listeners
        allChildListeners.clear();
        for (final Set<PropertyChangeListener> listeners : childAllPropertyListeners.values()) {
            listeners.clear();
        }
        for (final ConcurrentMap<String, Set<PropertyChangeListener>> map :
            childPropertyListeners.values())
        {
            for (final Set<PropertyChangeListener> listeners : map.values()) {
                listeners.clear();
            }
        }
        for (final Set<ChildListener<? super T, ?>> listeners : childListeners.values()) {
            listeners.clear();
        }
        // clear all children
        for (final ConcurrentMap<Reference<? extends ConferencingObject>, ConferencingObject<? extends ConferencingObject>> map :
            children.values())
        {
            map.clear();
        }
        super.tearDown();
    }

    /**
     * Serves one child class in two roles. As a PropertyChangeListener on ordinary children it
     * forwards their changes, and as a PCLProvider it lets PCLConsumer children fetch the listener
     * sets. Both roles read this object's live sets on each call, so listeners registered later
     * are seen.
     */
    private class ChildDelegate implements PropertyChangeListener, PCLProvider {

        private final Class childClass;

        public ChildDelegate(
            final Class childClass)
        {
            this.childClass = childClass;
        }

        public Collection<PropertyChangeListener> getPCLs() {
            return Collections.unmodifiableCollection(
                childAllPropertyListeners.get(childClass));
        }

        /**
         * Returns an empty set when no listener was ever registered under the name. A null name
         * throws NullPointerException from the concurrent map.
         */
        public Collection<PropertyChangeListener> getPCLs(
            final String propertyName)
        {
            final ConcurrentMap<String, Set<PropertyChangeListener>> specificListenerMap = childPropertyListeners.get(childClass);
            final Set<PropertyChangeListener> propertyChangeListenerSet =
                specificListenerMap.get(propertyName);
            if (propertyChangeListenerSet == null) {
                return Collections.emptySet();
            }
            return Collections.unmodifiableCollection(
                propertyChangeListenerSet);
        }

        /**
         * Per-property listeners are notified first, then the class-wide listeners receive the
         * original event once. Example: a PropertiesChangeEvent with a null name and changed
         * properties a and b sends a's listeners a new event carrying a's old and new values,
         * sends b's listeners one carrying b's values, and sends the class-wide listeners the
         * combined event.
         */
        public void propertyChange(
            final PropertyChangeEvent evt)
        {
            final ConcurrentMap<String, Set<PropertyChangeListener>> specificListenerMap = childPropertyListeners.get(childClass);
            // A null property name marks a change that is not tied to a single property. A combined
            // event reaches the sets of its changed properties; any other reaches every set.
            if (evt.getPropertyName() == null) {
                if (evt instanceof PropertiesChangeEvent) {
                    final PropertiesChangeEvent event = (PropertiesChangeEvent)evt;
                    for (final String propertyName : event.getPropertyNames()) {
                        final Set<PropertyChangeListener> listeners = specificListenerMap.get(propertyName);
                        if (listeners != null) {
                            Notifier.notify(
                                getNotificationExecutorService(),
                                listeners,
                                new PropertyChangeEvent(
                                    event.getSource(),
                                    propertyName,
                                    event.getOldValues().get(propertyName),
                                    event.getNewValues().get(propertyName)));
                        }
                    }
                }
                else {
                    for (final Set<PropertyChangeListener> listeners : specificListenerMap.values()) {
                        Notifier.notify(
                            getNotificationExecutorService(),
                            listeners,
                            evt);
                    }
                }
            }
            else {
                final Set<PropertyChangeListener> propertyChangeListenerSet =
                    specificListenerMap.get(evt.getPropertyName());
                if (propertyChangeListenerSet != null) {
                    Notifier.notify(
                        getNotificationExecutorService(),
                        propertyChangeListenerSet,
                        evt);
                }
            }
            Notifier.notify(
                getNotificationExecutorService(),
                childAllPropertyListeners.get(childClass),
                evt);
        }

    }

    /**
     * addChild attaches this to ActiveObject children for "active". On each call it removes the
     * event's source from this class's children through removeChild, which also sends remove
     * events and detaches this listener.
     */
    private class ChildRemoveOnDeactivate<S extends ConferencingObject<S>>
        implements PropertyChangeListener
    {
        private final Class<S> clazz;

        public ChildRemoveOnDeactivate(
            final Class<S> clazz)
        {
            this.clazz = clazz;
        }

        public void propertyChange(
            final PropertyChangeEvent evt)
        {
            // clazz.cast throws ClassCastException if the source is not of the registered class.
            // If the child is already gone, removeChild does nothing.
            removeChild(clazz, clazz.cast(evt.getSource()));
        }
    }

}

package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectQueue;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.ConferencingObjectQueueListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.impl.acp.common.util.FilteredCheckedCollection;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Supports a {@link ConferencingObjectQueue} model in an outer facade.
 * @param <Q> the ConferencingObjectQueue interface
 * @param <IMPL> the type of the inner implementation that extends this one
 * @param <E> the ConferencingObject type of queue entries provided by the interface
 */
public class InnerConferencingObjectQueue<Q extends ConferencingObjectQueue<Q, E>, IMPL extends Q, E extends ConferencingObject<E>> extends InnerConferencingObject<Q, IMPL> implements ConferencingObjectQueue<Q, E>, PCLProvider, MutableConferencingObjectQueue<E>
{
    private static final Logger LOGGER = Logger.getLogger(InnerConferencingObjectQueue.class);
    
    /**
     * Used to try and maintain the order of events fired by this queue for particular calls to
     * {@link #addChild(Class, ConferencingObject)} or {@link #removeChild(Class, ConferencingObject)}.
     */
    private final AtomicLong childEventSequenceNumber = new AtomicLong();

    /**
     * The ConferencingObject class of child entries.
     */
    private final Class<E> entryClass;
    /**
     * The {@link Comparator} that must be used to sort entries in the queue.
     */
    private final Comparator<? super E> queueSortComparator;
    /**
     * Contains the entries of the queue.
     */
    private final List<E> entries = new ArrayList<E>();
    /**
     * Lock used whenever accessing the entries list.
     */
    private final ReadWriteLock entriesLock = new ReentrantReadWriteLock();
    
    /**
     * The set of child listeners for this queue.
     */
    private final Set<ChildListener<? super Q, ?>> listeners = new CopyOnWriteArraySet<ChildListener<? super Q, ?>>();
    
    /**
     * The PropertyChange listener that is added to all entries in the parent queue.
     */
    private final PropertyChangeListener delegatePropertyChangeListener = new ChildPropertyChangeListener();
    /**
     * A PCL that will remove a child from the queue when its active property changes.
     * This is only used for entries that are ActiveObjects.
     */
    private final PropertyChangeListener childRemoveOnDeactivate = new ChildRemoveOnDeactivate();
    
    /**
     * The map holding the entry property change listeners.
     */
    private final ConcurrentMap<String, Set<PropertyChangeListener>> entryPropertyChangeListeners = new ConcurrentHashMap<String, Set<PropertyChangeListener>>();
    /**
     * The set of "all" property change listeners for entries in the queue.
     */
    private final Set<PropertyChangeListener> entryAllPropertyChangeListeners = new CopyOnWriteArraySet<PropertyChangeListener>();
    /**
     * Constructs a ConferencingObjectQueue.
     * @param source the non-null, implementation object that uses this delegate object
     * @param workerExecutorService the non-null ExecutorService instance that will perform operations
     * @param notificationExecutorService the non-null ExecutorService instance that will perform notifications
     * @param entryClass the non-null ConferencingObject class of entries in this queue
     * @param queueSortComparator the non-null Comparator that will be used to sort entries in the queue
     * @param performerMap the non-null map of {@link Verb} to {@link Performer} instances
     * @param properties arbitrary property definitions
     */
    protected InnerConferencingObjectQueue(IMPL source,
                                           ExecutorService workerExecutorService,
                                           ExecutorService notificationExecutorService,
                                           Class<E> entryClass,
                                           Comparator<? super E> queueSortComparator,
                                           Map<Verb, Performer<IMPL, ?>> performerMap,
                                           PropertyDefinition... properties)
    {
        // These asserts run only with assertions enabled; getName, isActive and getPurposes read
        // these properties, so the definitions passed in must include them.
        super(source, workerExecutorService, notificationExecutorService, performerMap, properties);
        assert getPropertyType(NAME) != null;
        assert getPropertyType(ACTIVE) != null;
        assert getPropertyType(PURPOSES) != null;
        
        this.entryClass = entryClass;
        this.queueSortComparator = queueSortComparator;
    }
    /**
     * Checks if this queue contains any elements.
     */
    public boolean isEmpty()
    {
        return entries == null || entries.isEmpty();
    }
    /**
     * Returns immutably the set containing the entry class.
     */
    public Set<Class<? extends ConferencingObject>> getChildClasses()
    {
        return Collections.<Class<? extends ConferencingObject>>singleton(entryClass);
    }

    /**
     * Returns the ConferencingObject class of entries in the queue.
     */
    public Class<E> getEntryClass()
    {
        return entryClass;
    }

    /**
     * Adds the {@link ChildListener} to all entry changes.
     */
    public void addChildListener(ChildListener<? super Q, ? extends ConferencingObject<?>> listener)
    {
        checkOpen();
        // getClass() throws NullPointerException on a null listener before anything is stored.
        listener.getClass();
        listeners.add(listener);
    }
    
    /**
     * Adds the {@link ChildListener} for children of the given class, which must be the entry class.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void addChildListener(Class<S> clazz, ChildListener<? super Q, ? super S> listener)
    {
        checkOpen();
        listener.getClass();
        // Only the single entry class is accepted; any other class, including a subclass or
        // superclass, is rejected.
        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException("Unknown child class '" + clazz.getName() + "'.");
        }
        listeners.add(listener);
    }
    
    /**
     * The copy of getEntries simply so that it is available in this interface too.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> List<S> getChildren(Class<S> clazz)
    {
        // Returns an unmodifiable snapshot for the entry class and an empty list for any other
        // class.
        if (entryClass.equals(clazz))
        {
            return (List<S>) getEntries();
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Adds the PropertyChangeListener to the entry PCL set if it matches the entry class.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(Class<S> clazz, PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException("Unknown child class '" + clazz.getName() + "'.");
        }
        addEntryPropertyChangeListener(listener);
    }

    /**
     * The copy of getEntries(Filter...) simply so that it is available in this interface too.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> List<S> getChildren(Class<S> clazz, Filter<? super S>... filters)
    {
        clazz.getClass();
        if (entryClass.equals(clazz))
        {
            return (List<S>) getEntries((Filter[]) filters);
        }
        else
        {
            return Collections.emptyList();
        }
    }
    
    /**
     * Adds the PropertyChangeListener to the entries PCL map if it matches the entry class.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(Class<S> clazz, String property, PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException("Unknown child class '" + clazz.getName() + "'.");
        }
        addEntryPropertyChangeListener(property, listener);
    }
    // CONTAINER INTERFACE METHODS
    /**
     * Returns a Set that contains the entry class.
     */
    public Iterator<Class<? extends ConferencingObject>> childClassIterator()
    {
        return Collections.<Class<? extends ConferencingObject>>singleton(entryClass).iterator();
    }

    /**
     * Returns and {@link Iterator} over all entries of the queue.
     */
    public <S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> clazz)
    {
        return getChildren(clazz).iterator();
    }
    /**
     * Returns and {@link Iterator} over the entries of the queue that match the given filters.
     */
    public <S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> clazz, Filter<? super S>... filters)
    {
        return new FilteredCheckedCollection<S>(getChildren(clazz), clazz, filters).iterator();
    }
    
    /**
     * {@inheritDoc}
     * @param <S> the referenced ConferencingObject class
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> S findChild(Class<S> clazz, Reference<S> ref) throws UnknownChildObjectException
    {
        clazz.getClass();
        ref.getClass();
        
        if (entryClass.equals(clazz))
        {
            // The class equals the entry class here, so the unchecked reference cast matches the
            // entry type.
            return clazz.cast(findEntry((Reference<E>)ref));
        }
        else
        {
            throw new UnknownChildObjectException("Not a valid child class: " + clazz);
        }
    }

    /**
     * {@inheritDoc}
     */
    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(Class<S> clazz, Reference<T> grandChildRef) throws UnknownChildObjectException
    {
        // No match, including when the class is not a container, is reported as
        // UnknownChildObjectException rather than an empty result.
        Collection<S> result = lookupParents(clazz, grandChildRef);
        if (result.isEmpty())
        {
            throw new UnknownChildObjectException();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> clazz)
    {
        // The HashSet drops duplicates reached through more than one path, and drops queue order.
        Set<S> result = new HashSet<S>(getChildren(clazz));
        for (Class<? extends ConferencingObject> c : getChildClasses())
        {
            // Only child classes that are containers are searched further, by recursing into each
            // child.
            if (ConferencingObjectContainer.class.isAssignableFrom(c))
            {
                for (Object child : getChildren((Class) c))
                {
                    ConferencingObjectContainer<?> parent = (ConferencingObjectContainer<?>) child;
                    result.addAll(parent.getAllChildren(clazz));
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> clazz, Filter<? super S>... filters)
    {
        return new FilteredCheckedCollection<S>(getAllChildren(clazz), clazz, filters);
    }

    /**
     * {@inheritDoc}
     * @param <S> the referenced ConferencingObject class
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> S lookupChild(Class<S> clazz, Reference<S> ref)
    {
        clazz.getClass();
        ref.getClass();
        
        // An invalid reference returns null before the class is checked.
        if (!ref.isValid())
        {
            return null;
        }
        if (entryClass.equals(clazz))
        {
            return clazz.cast(lookupEntry((Reference<E>)ref));
        }
        else
        {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     * @param <S> the parent ConferencingObject class
     * @param <T> the referenced ConferencingObject class
     */
    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(Class<S> clazz, Reference<T> grandChildRef)
    {
        clazz.getClass();
        
        // Returns an empty set for a class that is not a container; otherwise getChildren yields
        // entries only when the class is the entry class.
        if (!ConferencingObjectContainer.class.isAssignableFrom(clazz))
        {
            return Collections.emptySet();
        }
        Collection<S> result = new HashSet<S>();
        for (S instance : getChildren(clazz))
        {
            if (instance.lookupChild(grandChildRef.getReferencedClass(), grandChildRef) != null)
            {
                result.add(instance);
            }
        }
        return result;
    }

    /**
     * Removes the {@link ChildListener} that catches all child object events in this queue.
     */
    public void removeChildListener(ChildListener<? super Q, ? extends ConferencingObject<?>> listener)
    {
        checkOpen();
        listener.getClass();
        listeners.remove(listener);
    }
    /**
     * Removes a {@link ChildListener} for child of given class.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void removeChildListener(Class<S> clazz, ChildListener<? super Q, ? super S> listener)
    {
        checkOpen();
        listener.getClass();
        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException("Unknown child class '" + clazz.getName() + "'.");
        }
        listeners.remove(listener);
    }
    /**
     * Removes the PCL from the entry PCL set if it matches the entry class.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(Class<S> clazz, PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException("Unknown child class '" + clazz.getName() + "'.");
        }
        removeEntryPropertyChangeListener(listener);
    }

    /**
     * Removes the PCL from the entry PCL map if it matches the entry class.
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(Class<S> clazz, String property, PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException("Unknown child class '" + clazz.getName() + "'.");
        }
        removeEntryPropertyChangeListener(property, listener);
    }

    // QUEUE INTERFACE METHODS
    /**
     * Adds the {@link ConferencingObjectQueueListener} to be notified of all queue events.
     */
    @SuppressWarnings("unchecked")
    public void addEntryListener(ConferencingObjectQueueListener<? super Q, ? super E> listener)
    {
        ((Set) listeners).add(listener);
    }

    /**
     * Adds the {@link ChildListener} to the queue so that it is notified about entry changes.
     */
    @SuppressWarnings("unchecked")
    public void addEntryListener(ChildListener<? super Q, ? super E> listener)
    {
        listeners.add(listener);
    }

    /**
     * Adds a PCL to all PCL's of this queue's entries.
     */
    public void addEntryPropertyChangeListener(PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        entryAllPropertyChangeListeners.add(listener);
    }

    /**
     * Adds a PCL to the PCL's of this queue's entries for the given property.
     */
    public void addEntryPropertyChangeListener(String property, PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        property.getClass();
        
        // Two threads may both see no set; putIfAbsent keeps only the first one stored and the
        // re-read makes both add to that same set. Sets are never removed, even when empty.
        Set<PropertyChangeListener> listeners = entryPropertyChangeListeners.get(property);
        if (listeners == null)
        {
            listeners = new CopyOnWriteArraySet<PropertyChangeListener>();
            entryPropertyChangeListeners.putIfAbsent(property, listeners);
            listeners = entryPropertyChangeListeners.get(property);
        }
        listeners.add(listener);
    }

    /**
     * Looks up the given {@link Reference} in the existing list of entries.  If it is found, returns the entry instance,
     * otherwise, it throws an {@link UnknownChildObjectException}.
     * @param ref the {@link Reference} to find.
     * @return the matching ConferencingObject instance
     * @throws UnknownChildObjectException if not known
     */
    public E findEntry(Reference<E> ref) throws UnknownChildObjectException
    {
        ref.getClass();
        // An invalid reference and an unmatched one both end in UnknownChildObjectException. The
        // search is a linear scan matching the reference against each entry id.
        if (ref.isValid())
        {
            entriesLock.readLock().lock();
            try
            {
                for (E instance : entries)
                {
                    if (ref.equals(instance.getId()))
                    {
                        return instance;
                    }
                }
            }
            finally
            {
                entriesLock.readLock().unlock();
            }
        }
        throw new UnknownChildObjectException();
    }
    
    /**
     * Returns immutably all entries in this queue.
     */
    public List<E> getEntries()
    {
        entriesLock.readLock().lock();
        try
        {
            // A copy taken under the read lock; later changes to the queue are not visible through
            // it.
            return Collections.unmodifiableList(new ArrayList<E>(entries));
        }
        finally
        {
            entriesLock.readLock().unlock();
        }
    }

    /**
     * Returns the immutable list of entries of this queue that match all the given filters.
     */
    public List<E> getEntries(Filter<? super E>... filters)
    {
        entriesLock.readLock().lock();
        try
        {
            // The filters are applied while the read lock is held, and the result is copied before
            // the lock is released.
            return Collections.unmodifiableList(new ArrayList<E>(new FilteredCheckedCollection<E>(entries, entryClass, filters)));
        }
        finally
        {
            entriesLock.readLock().unlock();
        }
    }

    /**
     * a convenience method that gets the value of the {@link ConferencingObjectQueue#NAME} property.
     * @return the queue's name
     */
    public final String getName()
    {
        return (String) getPropertyValue(NAME);
    }
    
    /**
     * a convenience method that gets the value of the {@link ConferencingObjectQueue#ACTIVE}
     * property.
     */
    public final boolean isActive()
    {
        // A missing or non-Boolean value counts as inactive.
        return Boolean.TRUE.equals(getPropertyValue(ACTIVE));
    }

    
    /**
     * Looks up the given instance in the existing map of entries based on the Reference.
     * @param ref the {@link Reference} to lookup.
     * @return the entry or null
     */
    public E lookupEntry(Reference<E> ref)
    {
        ref.getClass();
        // An invalid reference returns null without taking the lock.
        if (!ref.isValid())
        {
            return null;
        }
        entriesLock.readLock().lock();
        try
        {
            for (E instance : entries)
            {
                if (ref.equals(instance.getId()))
                {
                    return instance;
                }
            }
            return null;
        }
        finally
        {
            entriesLock.readLock().unlock();
        }
    }

    /**
     * Removes the given listener from notification of all queue events.
     */
    public void removeEntryListener(ConferencingObjectQueueListener<? super Q, ? super E> listener)
    {
        listeners.remove(listener);
    }
    
    /**
     * Removes the given listener from notification of all queue events.
     */
    @SuppressWarnings("unchecked")
    public void removeEntryListener(ChildListener<? super Q, ? super E> listener)
    {
        listeners.remove(listener);
    }
    /**
     * Removes the entry PCL for all events.
     */
    public void removeEntryPropertyChangeListener(PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        entryAllPropertyChangeListeners.remove(listener);
    }
    /**
     * Removes the entry PCL for the given property.
     */
    public void removeEntryPropertyChangeListener(String property, PropertyChangeListener listener)
    {
        checkOpen();
        listener.getClass();
        property.getClass();
        
        Set<PropertyChangeListener> listeners = entryPropertyChangeListeners.get(property);
        if (listeners != null)
        {
            listeners.remove(listener);
        }
    }
    
    /**
     * a convenience method that gets the value of the {@link ConferencingObjectQueue#PURPOSES} property.
     */
    @SuppressWarnings("unchecked")
    public final Set<Purpose> getPurposes()
    {
        return (Set<Purpose>) getPropertyValue(PURPOSES);
    }

    /**
     * returns the entries of the queue.
     * @see {@link #getEntries()}
     */
    public Iterator<E> iterator()
    {
        return getEntries().iterator();
    }
    
    /**
     * gets the entries of the queue filtered in some way
     * @see {@link #getEntries(Filter...)}
     */
    public Iterator<E> iterator(Filter<? super E>... filters)
    {
        return getEntries(filters).iterator();
    }

    // INTERNAL INTERFACE UTILITY METHODS //

    /**
     * Gets an immutable Collection of the PropertyChangeListeners for this queue.
     * There there are no pcls, this will return an empty set.
     * @return an immutable Collection of the PropertyChangeListeners for this queue.
     */
    public Collection<PropertyChangeListener> getPCLs()
    {
        // An unmodifiable view that reflects later additions and removals rather than a copy.
        return Collections.unmodifiableCollection(entryAllPropertyChangeListeners);
    }
    /**
     * Gets an immutable Collection of the PropertyChangeListeners registered for the given property on this queue.
     * @param propertyName the name of the property
     * @return an immutable Collection of the PropertyChangeListeners registered for the given property on this queue.
     *         If there there are no pcls for the given property on this queue, this will return an empty set.
     */
    public Collection<PropertyChangeListener> getPCLs(String propertyName)
    {
        Set<PropertyChangeListener> propertyChangeListenerSet = entryPropertyChangeListeners.get(propertyName);
        if (propertyChangeListenerSet == null)
        {
            // No set was ever created for this property.
            return Collections.emptySet();
        }
        return Collections.unmodifiableCollection(propertyChangeListenerSet);
    }
    /**
     * Checks if the Collection object needs to be sorted and
     * resorted if necessary.  Will fire a moved event as needed.
     * <p>This works on the assumption that when this Queue object gets updated,
     * it will be insignificantly out of order and will only need to be repaired.</p>
     */
    public final void resort()
    {
        entriesLock.writeLock().lock();
        try
        {
            // check if sort is necessary
            LOGGER.log(Level.FINEST, LogMessages.ACOQ0001);
            Iterator<E> i = entries.iterator();
            // An empty or one-entry list is always in order.
            if (!i.hasNext())
            {
                LOGGER.log(Level.FINEST, LogMessages.ACOQ0002);
                return;
            }
            E prev = i.next();
            if (!i.hasNext())
            {
                LOGGER.log(Level.FINEST, LogMessages.ACOQ0003);
                return;
            }
            boolean needsResort = false;
            while (i.hasNext())
            {
                E cur = i.next();
                // A single pair out of order is enough to require a full sort; lists already in
                // order return without firing anything.
                if (queueSortComparator.compare(prev, cur) > 0)
                {
                    needsResort = true;
                    break;
                }
                prev = cur;
            }
            if (!needsResort)
            {
                LOGGER.log(Level.FINEST, LogMessages.ACOQ0004);
                return;
            }
            // resort and report all changes
            LOGGER.log(Level.FINEST, LogMessages.ACOQ0005);
            List<E> oldEntries = new ArrayList<E>(entries);
            Collections.sort(entries, queueSortComparator);
            
            i = entries.iterator();
            Iterator<E> j = oldEntries.iterator();
            while (i.hasNext())
            {
                // Sorting keeps the size, so both iterators run out together.
                assert j.hasNext();
                E entry = i.next();
                E oldEntry = j.next();
                // Compares by identity position by position, so every entry whose slot changed
                // gets a moved event, not only the one that caused the disorder. Example: [A, B,
                // C] where C now sorts first becomes [C, A, B], and all three positions differ, so
                // three events fire.
                if (entry != oldEntry)
                {
                    fireMovedEvent(entry);
                }
            }
            LOGGER.log(Level.FINEST, LogMessages.ACOQ0006);
        }
        finally
        {
            entriesLock.writeLock().unlock();
        }
    }
    /**
     * Fires a moved event for the given entry.
     * @param entry the non-null entry that moved
     */
    private void fireMovedEvent(E entry)
    {
        @SuppressWarnings("unchecked")
        ChildEvent<Q, E> movedEvent = new ChildEvent<Q, E>(
                (Q)getSource(), entry, childEventSequenceNumber.incrementAndGet());
        // Moved events go to the same listener set as add and remove events, using the
        // notification executor.
        Notifier.notifyMoved(getNotificationExecutorService(), listeners, movedEvent);
    }
    /**
     * Returns the {@link Comparator} that must be used to sort the entries in the queue.
     */
    public final Comparator<? super E> getQueueSortComparator()
    {
        return queueSortComparator;
    }
    
    /**
     * Adds a new entry to the queue at its sorted position.
     * @param <S> the matching ConferencingObject class
     * @param clazz the Class instance matching the S parameter
     * @param instance the entry instance to add
     * @throws IllegalArgumentException if the class is not the entry class of this queue
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void addChild(Class<S> clazz, S instance)
    {
        checkOpen();
        clazz.getClass();
        instance.getClass();

        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException(clazz.getName() + " is not a valid child");
        }
        // The class check above guarantees this cast succeeds.
        final E entry = entryClass.cast(instance);
        entriesLock.writeLock().lock();
        try
        {
            // Membership is by equals, so an equal but distinct instance is not added a second
            // time and fires no event.
            if (entries.contains(entry))
            {
                LOGGER.log(Level.FINER, LogMessages.ACOQ0007);
                return;
            }
            sortedAdd(entries, queueSortComparator, entry);
            // Collections.sort is stable, so the tie order chosen by sortedAdd is kept while any
            // other drifted entries are put back in order.
            Collections.sort(entries, queueSortComparator);
            // Listeners are attached while the write lock is held; the lock is reentrant, so a
            // change fired synchronously on this thread can still take it in
            // ChildPropertyChangeListener.
            instance.addPropertyChangeListener(delegatePropertyChangeListener);
            if (instance instanceof PCLConsumer)
            {
                ((PCLConsumer)instance).addPCLProvider(this);
            }
            if (instance instanceof ActiveObject)
            {
                // Any change of "active", whatever its new value, removes the entry through
                // ChildRemoveOnDeactivate.
                instance.addPropertyChangeListener("active", childRemoveOnDeactivate);
            }
            // Runs before the add event is created, still under the write lock.
            afterAddChild(clazz, instance);
            
            // For adds and removes the sequence number is drawn under the write lock, so these
            // numbers rise in the order the list was changed even though listeners are notified on
            // another executor.
            ChildEvent<Q, S> evt = new ChildEvent<Q, S>(
                (Q)getSource(), instance, childEventSequenceNumber.incrementAndGet());
            LOGGER.log(Level.FINER, LogMessages.ACOQ0008);
            Notifier.notifyAdd(getNotificationExecutorService(), listeners, evt);
        }
        finally
        {
            entriesLock.writeLock().unlock();
        }
    }
    /**
     * Adds the entry according to the sort comparator, after all entries that do not sort after it.
     * @param list the queue
     * @param sort the sort comparator
     * @param element the element to add
     */
    static <T> void sortedAdd(List<T> list, Comparator<? super T> sort, T element)
    {
        /*
         * Scan the list for a position in the list
         * that fits the comparator
         */
        int index = 0;
        // Scans past every entry that sorts before or equal to the element, so ties keep arrival
        // order and the newcomer goes last among its equals. Example: list [1, 3, 3, 5] and
        // element 3 stop at 5, giving index 3 and [1, 3, 3, 3new, 5]. On an empty list the index
        // stays 0.
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext() && sort.compare(iterator.next(), element) <= 0; index++);
        list.add(index, element);
    }
    /**
     * A method that would be overridden by a subclass that would want to automatically do something
     * when a child is added.  This is called after a child is added, still under the queue write lock.
     * 
     * Note: When overriding this method, consider that this is called under the queue write lock.
     * The implementation should not do anything that would block or take a long time, it should also not
     * query the queue on the calling thread, since that might cause a deadlock.
     * 
     * @param <S> the child class
     * @param clazz the non-null class of the child
     * @param instance the non-null instance of the child
     */
    public <S extends ConferencingObject<S>> void afterAddChild(Class<S> clazz, S instance)
    {
    }
    
    /**
     * Removes an entry from its queue.
     * @param <S> the matching ConferencingObject class
     * @param clazz the Class instance matching the S parameter
     * @param instance the entry instance to remove
     * @throws IllegalArgumentException if the class is not the entry class of this queue
     */
    @SuppressWarnings("unchecked")
    public <S extends ConferencingObject<S>> void removeChild(Class<S> clazz, S instance)
    {
        checkOpen();
        clazz.getClass();
        instance.getClass();

        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException(clazz.getName() + " is not a valid child");
        }
        
        entriesLock.writeLock().lock();
        try
        {
            // Removal is by equals; if nothing matched, no listener is detached, the hook is not
            // called, and no event fires.
            if (!entries.remove((E)instance))
            {
                LOGGER.log(Level.FINER, LogMessages.ACOQ0009);
                return;
            }
            // Detaches exactly the listeners addChild attached, so a removed entry no longer
            // drives resorting or self-removal.
            instance.removePropertyChangeListener(delegatePropertyChangeListener);
            if (instance instanceof PCLConsumer)
            {
                ((PCLConsumer)instance).removePCLProvider(this);
            }
            if (instance instanceof ActiveObject)
            {
                instance.removePropertyChangeListener("active", childRemoveOnDeactivate);
            }
            afterRemoveChild(clazz, instance);
            
            ChildEvent<Q, S> evt = new ChildEvent<Q, S>(
                (Q)getSource(), instance, childEventSequenceNumber.incrementAndGet());
            LOGGER.log(Level.FINER, LogMessages.ACOQ0008);
            Notifier.notifyRemove(getNotificationExecutorService(), listeners, evt);
        }
        finally
        {
            entriesLock.writeLock().unlock();
        }
    }
    /**
     * A method that would be overridden by a subclass that would want to automatically do something
     * when a child is removed.  This is called after a child is removed, still under the queue write lock.
     * 
     * Note: When overriding this method, consider that this is called under the queue write lock.
     * The implementation should not do anything that would block or take a long time, it should also not
     * query the queue on the calling thread, since that might cause a deadlock.
     * 
     * @param <S> the child class
     * @param clazz the non-null class of the child
     * @param instance the non-null instance of the child
     */
    public <S extends ConferencingObject<S>> void afterRemoveChild(Class<S> clazz, S instance)
    {
    }
    /**
     * Removes all the entries of the given class from the queue, making up to three passes.
     * @param <S> the matching ConferencingObject class
     * @param clazz the Class instance matching the S parameter
     */
    public final <S extends ConferencingObject<S>> void removeChildren(Class<S> clazz)
    {
        clazz.getClass();
        
        if (!entryClass.equals(clazz))
        {
            throw new IllegalArgumentException(clazz.getName() + " is not a valid child");
        }
        // Each pass removes a snapshot of the entries; anything added while a pass runs is picked
        // up by the next one. After three passes the queue may still hold entries.
        for (int i = 0; i < 3; i++)
        {
            if (getEntries().isEmpty())
            {
                break;
            }
            // Iterates a copy so removeChild can change the list during the loop.
            for (E instance : new ArrayList<E>(getEntries()))
            {
                removeChild(entryClass, instance);
            }
        }
    }
    /**
     * Convenience method for removeChildren using the queue entry class.
     */
    public final void removeChildren()
    {
        removeChildren(entryClass);
    }

    /**
     * Private class that will remove entries from the queue when their active property changes.
     */
    private class ChildRemoveOnDeactivate implements PropertyChangeListener
    {
        /**
         * {@inheritDoc}
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Takes the write lock through removeChild; if the change fires on a thread that
            // already holds it, reentrancy avoids a self-deadlock.
            removeChild(entryClass, entryClass.cast(evt.getSource()));
        }
    }
    /**
     * A private inner class that is used to handle changes to properties of the entries and handle
     * the case where the change affects the order of elements in the queue and needs to resort.
     */
    private class ChildPropertyChangeListener implements PropertyChangeListener
    {
        /**
         * {@inheritDoc}
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Class.cast returns null for a null source and throws ClassCastException for a source
            // that is not of the entry class.
            final E source = entryClass.cast(evt.getSource());
            if (source == null)
            {
                return;
            }
            boolean positionChanged;
            
            // adjust the list and fire out of order events
            entriesLock.writeLock().lock();
            try
            {
                // The position is checked and repaired under the write lock, but the moved event
                // is fired only after the lock is released.
                positionChanged = sortCheck(entries, queueSortComparator, source);
            }
            finally
            {
                entriesLock.writeLock().unlock();
            }
            if (positionChanged)
            {
                fireMovedEvent(source);
            }
            // Entries that are PCLConsumer were given this queue as a PCLProvider in addChild;
            // their changes are not forwarded to the entry listeners here.
            if (source instanceof PCLConsumer)
            {
                return;
            }
            // A null property name means the change is not tied to one property, so every
            // per-property set is notified. A listener registered for several properties receives
            // it once per set.
            if (evt.getPropertyName() == null)
            {
                for (Set<PropertyChangeListener> listeners : entryPropertyChangeListeners.values())
                {
                    Notifier.notify(getNotificationExecutorService(), listeners, evt);
                }
            }
            else
            {
                Set<PropertyChangeListener> propertyChangeListenerSet = entryPropertyChangeListeners.get(evt.getPropertyName());
                if (propertyChangeListenerSet != null)
                {
                    Notifier.notify(getNotificationExecutorService(), propertyChangeListenerSet, evt);
                }
            }
            // The "all" listeners are told about every change, after the per-property ones.
            Notifier.notify(getNotificationExecutorService(), entryAllPropertyChangeListeners, evt);
        }
    }
    /**
     * Checks whether the given element is properly sorted.  If not, it will move it accordingly.
     * The element is looked up in the list by identity first, then by equality.
     * 
     * @param list the list
     * @param sort the sort comparator
     * @param element the element to check
     * @return true if the element was moved, false if no change or it isn't in the list
     */
    static <T> boolean sortCheck(List<T> list, Comparator<? super T> sort, T element)
    {
        // first look up the existing index by identity, then by equality
        int index = 0;
        int indexOf = -1;
        // Identity is tried first so the exact instance is found even when another entry is equal
        // to it. Equality is only the fallback.
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); index++)
        {
            if (iterator.next() == element)
            {
                indexOf = index;
                break;
            }
        }
        if (indexOf == -1)
        {
            indexOf = list.indexOf(element);
        }
        if (indexOf == -1)
        {
            return false; // it wasn't found in this list
        }
        
        // move the index up while the element on the left sorts after the element
        for (index = indexOf;
             index > 0 && sort.compare(list.get(index - 1), element) > 0;
             index--);
        // Index of the last entry, the upper bound for the rightward walk.
        int size = list.size() - 1;
        // now move it down while the element on the right sorts before the element
        for (;
             index < size && sort.compare(list.get(index + 1), element) < 0;
             index++);
        
        if (index == indexOf)
        {
            return false;
        }
        /*
         * Move the element to this position
         */
        list.remove(indexOf);
        list.add(index, element);
        return true;
    }
}

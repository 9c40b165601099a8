/*
 * Keeps the named, typed property values of a conferencing object and the verbs it can perform,
 * and reports changes to both through listeners. The constructor fixes the set of properties from
 * PropertyDefinition entries, defining STATE first, and stores initial values in a concurrent map.
 * setProperty and setProperties check names and types, write the map, and hand change events to
 * Notifier on the notification executor. STATE holds a set of State values maintained by addState
 * and removeState, and an inner adapter turns its changes into per-state events. Verbs come from a
 * fixed map of Performer objects that executeAs dispatches to, and the enabled-verb set is cached
 * and refreshed by updateDynamicVerbs.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.PropertiesChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.InsufficientPermissionsException;
import com.jaltatia.conferencing.api.acp.control.exceptions.InvalidOperationException;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationExecutionException;
import com.jaltatia.conferencing.api.acp.control.exceptions.OperationNotEnabledException;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import static java.util.Collections.unmodifiableMap;
import static java.util.Collections.unmodifiableSet;

/**
 * T is the public conferencing type and IMPL the concrete object handed to every Performer and
 * used as the source of every event; when no source is given, this object plays that role itself.
 */
public class InnerConferencingObject<T extends ConferencingObject<T>, IMPL extends T> implements
        ConferencingObject<T>, PCLConsumer, MutableConferencingObject {
    private static final Logger LOGGER = Logger.getLogger(InnerConferencingObject.class);

    /**
     * Passed to performers as the object to act on and used as the source of property, properties,
     * state and verb events.
     */
    private final IMPL source;

    /**
     * Current property values by name. A property with no entry reads as null, and storing null
     * removes the entry instead, so absence and null mean the same thing.
     */
    private final ConcurrentMap<String, Object> properties;

    /**
     * Declared value class per property; its key set is also the set of defined property names
     * that setters check against.
     */
    private final Map<String, Class> propertyClasses;

    /**
     * Always immutable
     */
    private final Map<String, PropertyType> propertyTypes;

    /**
     * Listeners registered for a single property. The map itself is fixed after construction, but
     * each value is a mutable set created in PropertyDefinition.define.
     */
    private final Map<String, Set<PropertyChangeListener>> propertyChangeListeners;

    /**
     * Listeners that receive every property change, whatever its name.
     */
    private final Set<PropertyChangeListener> allPropertyChangeListeners = new CopyOnWriteArraySet<PropertyChangeListener>();

    /**
     * Sources of extra listeners, asked for their current listeners at each change rather than
     * copied at registration.
     */
    private final Set<PCLProvider> pclProviders = new CopyOnWriteArraySet<PCLProvider>();

    /**
     * Lazily computed; null until first calculated or after being invalidated.
     */
    private Set<Verb> enabledVerbs = null;
    /**
     * Guards reads, invalidation and recalculation of enabledVerbs.
     */
    private final Object enabledVerbsLock = new Object();

    /**
     * Fixed map from verb to performer; its keys make up every verb this object knows, and a verb
     * missing here makes executeAs throw InvalidOperationException.
     */
    private final Map<Verb, Performer<IMPL, ?>> performers;
    private final Set<AvailableVerbsChangeListener> availableVerbsChangeListeners = new CopyOnWriteArraySet<AvailableVerbsChangeListener>();

    private final StateChangeListenerAdapter stateChangeListenerAdapter = new StateChangeListenerAdapter();

    /**
     * Only stored and returned by getWorkerExecutorService; nothing else in this class submits
     * work to it.
     */
    private final ExecutorService workerExecutorService;
    /**
     * Handed to every Notifier.notify call, so all listener notifications go through it; the
     * constructor does not check it for null.
     */
    private ExecutorService notificationExecutorService;

    /**
     * Builds the fixed property tables: STATE is defined first with an empty set as its value,
     * then each given definition in order. A definition reusing a name, including STATE, makes
     * define throw IllegalArgumentException.
     */
    protected InnerConferencingObject(final IMPL source, final ExecutorService workerExecutorService, final ExecutorService notificationExecutorService,
                                   final Map<Verb, Performer<IMPL, ?>> performerMap, final PropertyDefinition... properties)
    {
        // With a null source the object casts itself to IMPL and becomes its own source.
        this.source = source != null ? source : (IMPL) this;

        if (workerExecutorService == null)
            throw new NullPointerException();

        if (performerMap == null)
            throw new NullPointerException();

        this.workerExecutorService = workerExecutorService;
        this.notificationExecutorService = notificationExecutorService;
        // Wrapped as an unmodifiable view, so later edits through this object cannot add or remove
        // verbs.
        performers = unmodifiableMap(performerMap);

        final Map<String, Class> propertyClasses = new HashMap<String, Class>(properties.length);
        final Map<String, PropertyType> propertyTypes = new HashMap<String, PropertyType>(properties.length);
        final Map<String, Set<PropertyChangeListener>> propertyChangeListeners = new HashMap<String, Set<PropertyChangeListener>>(1);

        this.properties = new ConcurrentHashMap<String, Object>(properties.length);
        // Defining STATE with an empty set means getState returns a non-null set from construction
        // until tearDown clears the values.
        def(PropertyType.STATE, STATE, Set.class, Collections.<State>emptySet()).define(propertyClasses, propertyTypes,
                        propertyChangeListeners, this.properties);
        for (final PropertyDefinition property : properties) {
            property.define(propertyClasses, propertyTypes, propertyChangeListeners, this.properties);
        }

        // The temporary maps are wrapped only after all definitions have been applied, so define
        // can still write to them.
        this.propertyClasses = unmodifiableMap(propertyClasses);
        this.propertyTypes = unmodifiableMap(propertyTypes);
        this.propertyChangeListeners = unmodifiableMap(propertyChangeListeners);
    }

    protected IMPL getSource()
    {
        return source;
    }

    /**
     * @return true if the set of enabled verbs has been updated
     */
    private boolean calculateEnabledVerbs(final Map<Verb, Performer<IMPL, ?>> performers)
    {
        synchronized (enabledVerbsLock) {
            boolean changed = enabledVerbs == null;

            if (enabledVerbs == null)
                enabledVerbs = new ConcurrentSkipListSet<Verb>();

            for (final Entry<Verb, Performer<IMPL, ?>> entry : performers.entrySet()) {
                final Performer<IMPL, ?> value = entry.getValue();
                final Verb verb = entry.getKey();

                // isEnabled is asked again in the else-branch, so a performer whose answer changes
                // between the two calls may leave the verb unchanged.
                if (value.isEnabled(getSource()) && !enabledVerbs.contains(verb)) {
                    changed = true;
                    enabledVerbs.add(verb);
                } else if (!value.isEnabled(getSource()) && enabledVerbs.contains(verb)) {
                    changed = true;
                    enabledVerbs.remove(verb);
                }
            }

            return changed;
        }
    }

    /**
     * Used by code outside this class to deliver DTMF events on the same notification executor as
     * property events; the latch comes straight from Notifier.
     */
    public CountDownLatch notifyDTMF(final Collection<DTMFListener> listeners, final DTMFEvent event)
    {
        return Notifier.notify(notificationExecutorService, listeners, event);
    }

    /**
     * Registering here makes updateDynamicVerbs recompute eagerly and send events instead of only
     * dropping the cache.
     */
    public void addAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener)
    {
        checkOpen();

        if (listener == null)
            throw new NullPointerException();

        availableVerbsChangeListeners.add(listener);
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        checkOpen();

        if (listener == null)
            throw new NullPointerException();

        allPropertyChangeListeners.add(listener);
    }

    /**
     * Only properties defined at construction have a listener set, so any other name, including
     * null, is rejected with IllegalArgumentException.
     */
    public void addPropertyChangeListener(final String property, final PropertyChangeListener listener)
    {
        checkOpen();

        if (listener == null)
            throw new NullPointerException();

        final Set<PropertyChangeListener> listeners = propertyChangeListeners.get(property);
        if (listeners == null)
            throw new IllegalArgumentException("Unknown property '" + property + "'.");

        listeners.add(listener);
    }

    /**
     * Delegates to the adapter, which also registers itself as a STATE listener, so this call
     * requires an open connection through addPropertyChangeListener.
     */
    public void addStateChangeListener(final State state, final StateChangeListener listener)
    {
        stateChangeListenerAdapter.addStateChangeListener(state, listener);
    }

    /**
     * Runs the operation as the connection itself, which works because Connection is accepted
     * where a CPAuthentication is expected.
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP execute(final OP operation)
    {
        return executeAs(getConnection(), operation);
    }

    /**
     * When the performer accepts this authentication on this object, the operation runs and is
     * returned so the caller can read its result. Otherwise the checks below run in order and
     * throw at the first failure, giving the most specific reason: not available on the
     * connection, not for this authentication class, not for this authentication, not enabled on
     * the object, not enabled for the class, then insufficient permissions as the catch-all.
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(final CPAuthentication authentication, final OP operation)
    {
        // A raw Performer is used because the verb-to-performer map cannot tie the operation's
        // type to the performer's type.
        final Performer performer = performers.get(operation.getVerb());

        if (performer != null) {
            if (performer.isEnabledFor(getSource(), authentication))
                performer.perform(operation, authentication, getSource());
            else {
                if (!performer.isAvailable(getConnection()))
                    throw new OperationExecutionException(LOGGER.format(LogMessages.ICO0001, operation.getVerb(), getId().getReferencedClass()));

                if (!performer.isAvailableAs(getConnection(), authentication.getClass()))
                    throw new OperationExecutionException(LOGGER.format(LogMessages.ICO0002, operation.getVerb(), getId().getReferencedClass(),
                                    authentication.getClass()));

                if (!performer.isAvailableFor(getConnection(), authentication))
                    throw new InsufficientPermissionsException(LOGGER.format(LogMessages.ICO0003, operation.getVerb(), getId().getReferencedClass(),
                                    authentication.getClass(), authentication));

                if (!performer.isEnabled(getSource()))
                    throw new OperationNotEnabledException(LOGGER.format(LogMessages.ICO0004, operation.getVerb(), getId().getReferencedClass(),
                                    getId()));

                if (!performer.isEnabledAs(getSource(), authentication.getClass()))
                    throw new OperationExecutionException(LOGGER.format(LogMessages.ICO0005, operation.getVerb(), getId().getReferencedClass(),
                                    authentication.getClass(), getId()));

                // Reached only when every narrower check passed but isEnabledFor still refused, so
                // the refusal is put down to permissions.
                throw new InsufficientPermissionsException(LOGGER.format(LogMessages.ICO0006, operation.getVerb(), getId(), authentication.getClass(),
                                authentication));
            }

            return operation;
        } else
            throw new InvalidOperationException("Operation not supported");
    }

    public Set<Verb> getAllVerbs()
    {
        return unmodifiableSet(performers.keySet());
    }

    /**
     * Filters by connection-level availability for this authentication, so the result ignores
     * whether the verb is currently enabled on the object.
     */
    public Set<Verb> getAllVerbsAs(final CPAuthentication authentication)
    {
        final Set<Verb> result = new HashSet<Verb>();

        for (final Entry<Verb, Performer<IMPL, ?>> entry : performers.entrySet())
            if (entry.getValue().isAvailableFor(getConnection(), authentication))
                result.add(entry.getKey());

        return unmodifiableSet(result);
    }

    /**
     * Unlike the other overload, this one asks whether each verb is enabled on this object for the
     * authentication class.
     */
    public Set<Verb> getAllVerbsAs(final Class<? extends CPAuthentication> authenticationClass)
    {
        final Set<Verb> result = new HashSet<Verb>();

        for (final Entry<Verb, Performer<IMPL, ?>> entry : performers.entrySet())
            if (entry.getValue().isEnabledAs(getSource(), authenticationClass))
                result.add(entry.getKey());

        return unmodifiableSet(result);
    }

    public final Connection getConnection()
    {
        return getId().getConnection();
    }

    /**
     * Throws here, so getConnection, checkOpen, checkClosed, equals, hashCode and the error
     * messages in executeAs all fail unless getId is overridden.
     */
    public Reference<T> getId()
    {
        throw new UnsupportedOperationException();
    }

    public Set<String> getProperties()
    {
        return unmodifiableSet(propertyClasses.keySet());
    }

    /**
     * Scans every property type, so the cost grows with the number of properties; a type that no
     * property has gives an empty set.
     */
    public Set<String> getProperties(final PropertyType type)
    {
        if (type == null)
            throw new NullPointerException();

        final Set<String> result = new HashSet<String>();

        for (final Entry<String, PropertyType> entry : propertyTypes.entrySet())
            if (type.equals(entry.getValue()))
                result.add(entry.getKey());

        return unmodifiableSet(result);
    }

    /**
     * Returns null for a property name that was never defined.
     */
    public Class getPropertyClass(final String property)
    {
        if (property == null)
            throw new NullPointerException();

        return propertyClasses.get(property);
    }

    public Map<String, Class> getPropertyClasses()
    {
        return unmodifiableMap(propertyClasses);
    }

    public PropertyType getPropertyType(final String property)
    {
        if (property == null)
            throw new NullPointerException();

        return propertyTypes.get(property);
    }

    /**
     * Mutable values such as dates and arrays come back as copies, so a caller changing them
     * cannot alter the stored value without going through a setter.
     */
    public Object getPropertyValue(final String property)
    {
        if (property == null)
            throw new NullPointerException();

        final Object value = properties.get(property);

        return cloneIfRequired(value);
    }

    /**
     * Copies only Date and arrays; other values, collections included, are returned as they are.
     * Array clones are shallow, so an Object[] copy shares its elements, and a primitive array
     * such as {1, 2} is copied value by value.
     */
    private static Object cloneIfRequired(final Object value)
    {
        if (value instanceof Date)
            return ((Date) value).clone();
        else if (value != null && value.getClass().isArray()) {
            if (value instanceof boolean[])
                return ((boolean[]) value).clone();
            else if (value instanceof byte[])
                return ((byte[]) value).clone();
            else if (value instanceof char[])
                return ((char[]) value).clone();
            else if (value instanceof double[])
                return ((double[]) value).clone();
            else if (value instanceof float[])
                return ((float[]) value).clone();
            else if (value instanceof int[])
                return ((int[]) value).clone();
            else if (value instanceof long[])
                return ((long[]) value).clone();
            else if (value instanceof short[])
                return ((short[]) value).clone();
            else if (value instanceof Object[])
                return ((Object[]) value).clone();
        }

        return value;
    }

    /**
     * Copies the map and then replaces only the entries whose values were cloned, noticed by an
     * identity change, so the result never shares a Date or array with the stored values.
     */
    public Map<String, Object> getPropertyValues()
    {
        final Map<String, Object> values = new HashMap<String, Object>(properties);

        for (final Entry<String, Object> entry : properties.entrySet()) {
            final Object value = entry.getValue();
            final Object newValue = cloneIfRequired(value);

            if (value != newValue)
                values.put(entry.getKey(), newValue);
        }

        return unmodifiableMap(values);
    }

    /**
     * Computes the cache on first use or after updateDynamicVerbs cleared it. The returned view
     * tracks the live set, so later recalculations show through it until the cache is dropped and
     * rebuilt.
     */
    public Set<Verb> getVerbs()
    {
        synchronized (enabledVerbsLock) {
            if (enabledVerbs == null)
                calculateEnabledVerbs(performers);

            return unmodifiableSet(enabledVerbs);
        }
    }

    /**
     * Builds a fresh set on each call from isEnabledFor, the same test executeAs uses before
     * running an operation.
     */
    public Set<Verb> getVerbsAs(final CPAuthentication authentication)
    {
        final Set<Verb> result = new HashSet<Verb>();

        for (final Entry<Verb, Performer<IMPL, ?>> entry : performers.entrySet())
            if (entry.getValue().isEnabledFor(getSource(), authentication))
                result.add(entry.getKey());

        return unmodifiableSet(result);
    }

    /**
     * Unlike the add methods, removal does not call checkOpen, so listeners can be removed after
     * the connection closes.
     */
    public void removeAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener)
    {
        if (listener == null)
            throw new NullPointerException();

        availableVerbsChangeListeners.remove(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        if (listener == null)
            throw new NullPointerException();

        allPropertyChangeListeners.remove(listener);
    }

    public void removePropertyChangeListener(final String property, final PropertyChangeListener listener)
    {
        if (listener == null)
            throw new NullPointerException();

        final Set<PropertyChangeListener> listeners = propertyChangeListeners.get(property);
        if (listeners == null)
            throw new IllegalArgumentException("Unknown property '" + property + "'.");

        listeners.remove(listener);
    }

    public void removeStateChangeListener(final State state, final StateChangeListener listener)
    {
        stateChangeListenerAdapter.removeStateChangeListener(state, listener);
    }

    /**
     * Providers are consulted at each change in setProperty and setProperties; a provider added
     * twice is kept once because the set has no duplicates.
     */
    public void addPCLProvider(final PCLProvider provider)
    {
        if (provider == null)
            throw new NullPointerException();

        pclProviders.add(provider);
    }

    public void removePCLProvider(final PCLProvider provider)
    {
        if (provider == null)
            throw new NullPointerException();

        pclProviders.remove(provider);
    }

    /**
     * Depends on getState being non-null, which holds from construction until tearDown clears the
     * values.
     */
    public final boolean isInState(final State state)
    {
        return getState().contains(state);
    }

    /**
     * True only when the delta carries a STATE set and that set disagrees with the current state
     * about this one state. Example: delta STATE {A} while current state is empty gives true for A
     * and false for any state absent from both.
     */
    public final boolean isStateInDelta(final State state, final Map<String, Object> delta)
    {
        return ((Set<State>) delta.get(ConferencingObject.STATE)) != null
               && ((Set<State>) delta.get(ConferencingObject.STATE)).contains(state) != getState().contains(state);
    }

    /**
     * Entries whose value equals the stored one produce no events. Change events go to
     * per-property listeners one by one, then a single PropertiesChangeEvent goes to all-property
     * listeners.
     */
    public final void setProperties(final Map<String, Object> properties)
    {
        if (properties == null)
            throw new NullPointerException();

        checkOpen();

        /* Optimization for the common case */
        if (properties.size() == 1) {
            final Entry<String, Object> property = properties.entrySet().iterator().next();
            setProperty(property.getKey(), property.getValue());
            return;
        }

        /* Make sure all properties exist so we don't end up with a partial update at the end */
        if (!propertyClasses.keySet().containsAll(properties.keySet())) {
            final Set<String> invalid = new HashSet<String>(properties.keySet());
            invalid.removeAll(propertyClasses.keySet());
            throw new IllegalArgumentException("Attempt to set undefined property/properties " + invalid + ".");
        }

        /* Make sure the type information matches */
        for (final Entry<String, Object> entry : properties.entrySet()) {
            final Class clazz = propertyClasses.get(entry.getKey());

            // A null value skips the type check because it means removing the property.
            if (entry.getValue() != null && !clazz.isInstance(entry.getValue()))
                throw new ClassCastException("Expecting a value of type " + clazz.getName() + " for property '" + entry.getKey() + "'.");
        }

        final Map<String, Object> oldValues = new HashMap<String, Object>();
        final Map<String, Object> newValues = new HashMap<String, Object>();

        for (final Entry<String, Object> entry : properties.entrySet()) {
            final Object value = entry.getValue();
            final String key = entry.getKey();
            // ConcurrentHashMap rejects null values, so null is applied as a removal, and either
            // call returns the previous value for comparing.
            final Object oldValue = value == null ? this.properties.remove(key) : this.properties.put(key, value);

            // A change is recorded unless both values are the same object or equal. Example:
            // stored {a=1, b=2} and request {a=1, b=3} leave oldValues {b=2} and newValues {b=3};
            // a null replacing an existing value also counts.
            if (oldValue != value && (value == null || !(value.equals(oldValue)))) {
                oldValues.put(key, oldValue);
                newValues.put(key, value);
            }
        }

        if (oldValues.isEmpty()) {
            LOGGER.log(Level.FINER, LogMessages.ACO0001);
            return;
        } else
            LOGGER.log(Level.FINER, LogMessages.ACO0002);

        // Snapshots the all-property listeners and merges in each provider's, so a listener given
        // by several sources is notified once.
        final Set<PropertyChangeListener> allListeners = new HashSet<PropertyChangeListener>(allPropertyChangeListeners);

        for (final PCLProvider pclProvider : pclProviders)
            allListeners.addAll(pclProvider.getPCLs());

        for (final Entry<String, Object> entry : oldValues.entrySet()) {
            final String property = entry.getKey();
            // The property is known to be defined after the checks above, so its listener set
            // exists.
            final Set<PropertyChangeListener> specificListeners = new HashSet<PropertyChangeListener>(propertyChangeListeners.get(property));

            for (final PCLProvider pclProvider : pclProviders)
                specificListeners.addAll(pclProvider.getPCLs(property));

            if (!specificListeners.isEmpty())
                Notifier.notify(notificationExecutorService, specificListeners, new PropertyChangeEvent(source, property, entry.getValue(),
                                properties.get(property)));
        }

        // Both maps hold only the changed keys, not the whole request.
        Notifier.notify(notificationExecutorService, allListeners, new PropertiesChangeEvent(source, oldValues, newValues));
    }

    /**
     * Throws IllegalStateException when there is no connection or it is closed; callers that
     * mutate run it first so nothing changes without an open connection.
     */
    public final void checkOpen()
    {
        if (getConnection() == null)
            throw new IllegalStateException("No connection");

        if (!getConnection().isOpen())
            throw new IllegalStateException("Connection is closed");
    }

    /**
     * @param checkOpen whether an open connection is required before setting the property
     * @see #setProperty(String, Object)
     */
    public final void setProperty(final String property, final Object value, final boolean checkOpen)
    {
        if (property == null)
            throw new NullPointerException();

        if (checkOpen)
            checkOpen();

        final Class clazz = propertyClasses.get(property);

        if (clazz == null)
            throw new IllegalArgumentException("Attempt to set undefined property '" + property + "'.");

        if (value != null && !clazz.isInstance(value))
            throw new ClassCastException("Expecting a value of type " + clazz.getName());

        // Same null-as-removal rule as setProperties; the returned previous value decides whether
        // anything changed.
        final Object oldValue = value == null ? properties.remove(property) : properties.put(property, value);

        // No event is sent when both values are null, are the same object or are equal; for
        // example setting 5 over an equal 5 only logs at FINER.
        if ((oldValue != value && (value == null || !value.equals(oldValue)))) {
            LOGGER.log(Level.FINER, LogMessages.ACO0004, property, oldValue, value);
            // The defined-name check above ensures this listener set exists.
            final Set<PropertyChangeListener> specificListeners = new HashSet<PropertyChangeListener>(propertyChangeListeners.get(property));
            final Set<PropertyChangeListener> allListeners = new HashSet<PropertyChangeListener>(allPropertyChangeListeners);

            for (final PCLProvider pclProvider : pclProviders) {
                specificListeners.addAll(pclProvider.getPCLs(property));
                allListeners.addAll(pclProvider.getPCLs());
            }

            final PropertyChangeEvent evt = new PropertyChangeEvent(source, property, oldValue, value);
            // The same event object goes to both groups, so a listener in both the per-property
            // and all-property sets is passed to both notify calls.
            Notifier.notify(notificationExecutorService, specificListeners, evt);
            Notifier.notify(notificationExecutorService, allListeners, evt);
        } else
            LOGGER.log(Level.FINER, LogMessages.ACO0003, property);
    }

    public final void setProperty(final String property, final Object value)
    {
        setProperty(property, value, true);
    }

    public final void setState(final State state, final boolean enabled)
    {
        if (enabled)
            addState(state);
        else
            removeState(state);
    }

    /**
     * Synchronized so two concurrent add or remove calls cannot both copy the same old set and
     * lose one update. The stored set is replaced with a new unmodifiable copy, so a set returned
     * earlier by getState never changes. Adding a state already present does nothing and sends no
     * event.
     */
    final public synchronized void addState(final State state)
    {
        if (state == null)
            throw new NullPointerException();

        final Set<State> states = new HashSet<State>(getState());
        if (states.add(state))
            setProperty(STATE, Collections.<State>unmodifiableSet(states));
    }

    public Set<State> getState()
    {
        // Returns the stored unmodifiable set itself, which the STATE change events also carry as
        // old and new values.
        return (Set<State>) properties.get(STATE);
    }

    /**
     * Mirrors addState: copies, removes and stores only when the state was present, so removing an
     * absent state sends no event.
     */
    final public synchronized void removeState(final State state)
    {
        if (state == null)
            throw new NullPointerException();

        final Set<State> prevStates = getState();
        final Set<State> states = new HashSet<State>(prevStates.size());
        states.addAll(prevStates);
        if (states.remove(state))
            setProperty(STATE, Collections.<State>unmodifiableSet(states));
    }

    /**
     * Version for delta events
     *
     * @see #setState(State, boolean)
     */
    final public void setState(Map<String, Object> delta, State state, boolean enabled)
    {
        if (enabled)
            addState(delta, state);
        else
            removeState(delta, state);
    }

    /**
     * Version for delta events
     *
     * @see #addState(State)
     */
    final public void addState(Map<String, Object> delta, State state)
    {
        if (state == null)
            throw new NullPointerException();
        final Set<State> prevStates = getState(delta);
        final Set<State> states = new HashSet<State>(prevStates.size());
        states.addAll(prevStates);
        if (states.add(state))
            delta.put(STATE, Collections.<State>unmodifiableSet(states));
    }

    /**
     * Version for delta events
     *
     * @see #getState()
     */
    final public Set<State> getState(Map<String, Object> delta)
    {
        final Set<State> states = (Set<State>) delta.get(ConferencingObject.STATE);
        return (states == null) ? getState() : states;
    }

    /**
     * Version for delta events
     *
     * @see #getPropertyValue(String)
     */
    public Object getPropertyValue(final Map<String, Object> delta, final String property)
    {
        return delta.containsKey(property) ? delta.get(property) : getPropertyValue(property);
    }

    /**
     * Version for delta events
     *
     * @see #removeState(State)
     */
    final public void removeState(Map<String, Object> delta, State state)
    {
        if (state == null)
            throw new NullPointerException();

        final Set<State> prevStates = getState(delta);
        final Set<State> states = new HashSet<State>(prevStates.size());
        states.addAll(prevStates);
        if (states.remove(state))
            delta.put(STATE, Collections.<State>unmodifiableSet(states));
    }

    /**
     * Allowed only once the connection is closed; it empties the listener sets and every value, so
     * getState returns null afterwards.
     */
    public void tearDown()
    {
        checkClosed();

        for (final Set<PropertyChangeListener> listeners : propertyChangeListeners.values())
            listeners.clear();

        allPropertyChangeListeners.clear();
        properties.clear();
    }

    public final void checkClosed()
    {
        if (getConnection() == null)
            throw new IllegalStateException("No connection");

        if (getConnection().isOpen())
            throw new IllegalStateException("Connection is open");
    }

    /**
     * With no verb listeners the cache is simply dropped and rebuilt on the next getVerbs;
     * otherwise it is recomputed now and an event is sent only if the enabled set actually
     * changed.
     */
    public final void updateDynamicVerbs()
    {
        if (availableVerbsChangeListeners.isEmpty()) {
            synchronized (enabledVerbsLock) {
                enabledVerbs = null;
            }
        } else {
            if (calculateEnabledVerbs(performers))
                Notifier.notify(notificationExecutorService, availableVerbsChangeListeners, new AvailableVerbsChangeEvent(source));
        }
    }

    public ExecutorService getWorkerExecutorService()
    {
        return workerExecutorService;
    }

    public ExecutorService getNotificationExecutorService()
    {
        return notificationExecutorService;
    }

    /**
     * Registered as a STATE listener while at least one state has listeners, it compares old and
     * new state sets and notifies only listeners of states that entered or left. Example: old {A,
     * B} and new {B, C} send an enabled event for C and a disabled event for A.
     */
    private class StateChangeListenerAdapter implements PropertyChangeListener
    {
        private final ConcurrentMap<State, Set<StateChangeListener>> listeners = new ConcurrentHashMap<State, Set<StateChangeListener>>();

        public void propertyChange(PropertyChangeEvent evt)
        {
            // Both values are treated as non-null sets, which holds while STATE is changed through
            // addState and removeState.
            final Set<State> oldStates = (Set<State>) evt.getOldValue();
            final Set<State> newStates = (Set<State>) evt.getNewValue();
            Set<State> added = new HashSet<State>(newStates);
            added.removeAll(oldStates);
            for (final State newState : added) {
                final Set<StateChangeListener> listeners = this.listeners.get(newState);
                if (listeners != null)
                    Notifier.notify(notificationExecutorService, listeners, new StateChangeEvent(source, newState, true));
            }
            Set<State> removed = new HashSet<State>(oldStates);
            removed.removeAll(newStates);
            for (final State newState : removed) {
                final Set<StateChangeListener> listeners = this.listeners.get(newState);
                if (listeners != null)
                    Notifier.notify(notificationExecutorService, listeners, new StateChangeEvent(source, newState, false));
            }
        }

        /**
         * putIfAbsent keeps an existing set, and re-adding the adapter to the STATE listeners has
         * no effect because that set ignores duplicates.
         */
        synchronized void addStateChangeListener(final State state, final StateChangeListener listener)
        {
            listeners.putIfAbsent(state, new CopyOnWriteArraySet<StateChangeListener>());
            listeners.get(state).add(listener);

            addPropertyChangeListener(STATE, this);
        }

        synchronized void removeStateChangeListener(final State state, final StateChangeListener listener)
        {
            final Set<StateChangeListener> listenerSet = listeners.get(state);
            if (listenerSet != null) {
                listenerSet.remove(listener);
                //This creates no problems since we are synchronized on this
                if (listenerSet.isEmpty())
                    listeners.remove(state, listenerSet);
            }

            // Once no state has listeners, the adapter unregisters so STATE changes no longer
            // reach it.
            if (listeners.isEmpty())
                removePropertyChangeListener(STATE, this);
        }
    }

    public static PropertyDefinition def(final PropertyType type, final String name, final Class clazz)
    {
        return new PropertyDefinition(name, clazz, type);
    }

    /**
     * The generic parameter makes the compiler check that the initial value fits the declared
     * class.
     */
    public static <T> PropertyDefinition def(final PropertyType type, final String name, final Class<T> clazz, final T initialValue)
    {
        return new PropertyDefinition(name, clazz, type, initialValue);
    }

    public static final class PropertyDefinition
    {
        private final String name;
        private final Class clazz;
        private final PropertyType type;
        private final Object initialValue;

        /**
         * Leaves the initial value null, so define stores nothing and the property starts absent.
         */
        private PropertyDefinition(final String name, final Class clazz, final PropertyType type)
        {
            this(name, clazz, type, null);
        }

        private PropertyDefinition(final String name, final Class clazz, final PropertyType type, final Object initialValue)
        {
            if (name == null)
                throw new NullPointerException();

            if (clazz == null)
                throw new NullPointerException();

            this.name = name;
            this.clazz = clazz;
            this.initialValue = initialValue;
            this.type = type;
        }

        public Object getInitialValue()
        {
            return initialValue;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Records the property's class, type and a fresh listener set in the constructor's
         * temporary maps, and stores the initial value only when non-null because a null value
         * means absence. Duplicate names are caught through the class map.
         */
        private void define(final Map<String, Class> classMap, final Map<String, PropertyType> typeMap,
                            final Map<String, Set<PropertyChangeListener>> listenersMap, final Map<String, Object> valuesMap)
        {
            if (classMap.containsKey(getName()))
                throw new IllegalArgumentException("Cannot have multiple definitions of the same property: " + getName());

            classMap.put(getName(), getPropertyClass());
            typeMap.put(getName(), getPropertyType());

            if (getInitialValue() != null)
                valuesMap.put(getName(), getInitialValue());

            listenersMap.put(getName(), new CopyOnWriteArraySet<PropertyChangeListener>());
        }

        public Class getPropertyClass()
        {
            return clazz;
        }

        public PropertyType getPropertyType()
        {
            return type;
        }
    }

    // ============================================================
    // Standard object methods
    // ============================================================

    @Override
    public boolean equals(final Object o)
    {
        // Two objects are equal when their ids are equal, whatever their property values.
        if (this == o)
            return true;
        if (!(o instanceof InnerConferencingObject))
            return false;

        final InnerConferencingObject that = (InnerConferencingObject) o;

        if (!getId().equals(that.getId()))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing only the id.
        return getId().hashCode();
    }

    @Override
    public String toString()
    {
        // Lists every property as name = value from a copy of the values. The order follows a
        // HashMap and is not fixed, and arrays are printed element by element through
        // Arrays.toString.
        final StringBuffer buf = new StringBuffer(getClass().getSimpleName());
        buf.append('[');

        boolean first = true;
        for (final Entry<String, Object> entry : getPropertyValues().entrySet()) {
            if (!first) {
                buf.append(", ");
            }

            buf.append(entry.getKey());
            buf.append(" = ");

            final Object value = entry.getValue();

            if (value == null) {
                buf.append("null");
            } else if (value instanceof Object[]) {
                // Arrays.toString prints nested arrays with their own toString, so only the outer
                // level is expanded.
                buf.append(Arrays.toString((Object[]) value));
            } else if (value instanceof boolean[]) {
                buf.append(Arrays.toString((boolean[]) value));
            } else if (value instanceof byte[]) {
                buf.append(Arrays.toString((byte[]) value));
            } else if (value instanceof char[]) {
                buf.append(Arrays.toString((char[]) value));
            } else if (value instanceof double[]) {
                buf.append(Arrays.toString((double[]) value));
            } else if (value instanceof float[]) {
                buf.append(Arrays.toString((float[]) value));
            } else if (value instanceof int[]) {
                buf.append(Arrays.toString((int[]) value));
            } else if (value instanceof long[]) {
                buf.append(Arrays.toString((long[]) value));
            } else if (value instanceof short[]) {
                buf.append(Arrays.toString((short[]) value));
            } else {
                buf.append(value.toString());
            }

            first = false;
        }

        buf.append(']');
        return buf.toString();
    }
}

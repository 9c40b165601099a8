/*
 * Implements a connection by forwarding nearly all conferencing-object behaviour (children,
 * properties, state, verbs, listeners and operation execution) to one
 * InnerParentConferencingObject built in the constructor. That delegate is an anonymous subclass
 * that reads this object's id field on every call and routes its child-added and child-removed
 * callbacks back to the overridable afterAddChild and afterRemoveChild hooks. The id and the
 * operation factory start null and are each set exactly once by a subclass through synchronized
 * setters; until then getId and getOperationFactory return null. Supported authentication classes
 * are validated and frozen at construction, and getAvailableResources dispatches resource requests
 * by the requested type.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.ConferenceCallFlow;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;
import com.jaltatia.conferencing.api.acp.control.ConferencingObjectContainer;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.ConnectionSpecificResource;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.Filter;
import com.jaltatia.conferencing.api.acp.control.InboundCallFlow;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.MessageSet;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.RecordParticipantNameMode;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.Room;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.OperationFactory;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Helper class for default connection definitions, which delegates its
 * conferencing object behaviour to an InnerParentConferencingObject.
 * The id and the operation factory are not given on construction; each
 * may be set once afterwards.
 */
public class DefaultConnectionImpl<IMPL extends Connection, REF extends Reference<Connection>>
    extends Connection
    implements MutableConferencingObject
    , ActiveObject
    , PCLConsumer
{

    /**
     * Stays null until setOperationFactory runs; getOperationFactory returns it only after the
     * delegate's open check passes.
     */
    private OperationFactory operationFactory = null;
    /**
     * Not final because it is assigned after construction; both getId and the delegate's own getId
     * read this field, so they always agree.
     */
    private REF id;
    /**
     * Fixed at construction as an unmodifiable view, so the set handed out by getAuthentications
     * cannot be changed by callers.
     */
    private final Set<Class<? extends CPAuthentication>> authentications;

    /**
     * Owns the children, properties, state, verbs and listeners; almost every public method of
     * this class forwards to it.
     */
    private final InnerParentConferencingObject<Connection, IMPL> delegate;

    /**
     * Full constructor
     *
     * @param workerExecutorService       the worker executor which will perform work asynchronous to this conferencing object
     * @param notificationExecutorService the listener notification executor, which will be used to manage change event dispatch
     * @param childClasses                the supported child classes
     * @param authClasses                 the supported authentication classes
     * @param performerMap                a mapping between verbs and their performers
     * @param properties                  the supported properties
     */
    public DefaultConnectionImpl(
        final ExecutorService workerExecutorService
        , final ExecutorService notificationExecutorService
        , final Class[] childClasses
        , final Class[] authClasses
        , final Map<Verb, Performer<IMPL, ?>> performerMap
        , final InnerConferencingObject.PropertyDefinition... properties
    )
    {
        
        authClasses.getClass(); // null check
        // The preceding getClass call throws NullPointerException for a null array before its
        // length is read; an empty array is rejected because a connection must support at least
        // one authentication class.
        if ( authClasses.length == 0)
        {
            throw new IllegalArgumentException(
                "At the very least the " + getClass() + " is an " 
                + CPAuthentication.class
            );
        }
        
        // Each element is type-checked inside wrapAuthClasses, so the constructor fails before the
        // delegate exists if any class is not a CPAuthentication.
        this.authentications = 
            Collections.unmodifiableSet(
                wrapAuthClasses(authClasses)
            )
        ;
        
        // The explicit null matters because setId only accepts a value while the field is still
        // null.
        this.id = null;

        // Built last, so the authentication set is already in place; the cast of this to IMPL is
        // unchecked because of erasure, and the delegate treats this object as its IMPL owner.
        this.delegate =
            new InnerParentConferencingObject<Connection, IMPL>(
                (IMPL)this
                , workerExecutorService
                , notificationExecutorService
                , childClasses
                , performerMap
                , properties
            )
            {

                @Override
                public Reference<Connection> getId()
                {
                    // Reads the outer field on each call rather than capturing it, so an id set
                    // later through setId is seen by the delegate.
                    return DefaultConnectionImpl.this.id;
                }

                @Override
                public <S extends ConferencingObject<S>> void afterAddChild(final Class<S> clazz, final S instance)
                {
                    // Routes the delegate's child-added callback to the outer hook, so a subclass
                    // override of afterAddChild runs whenever a child is added through the
                    // delegate.
                    DefaultConnectionImpl.this.afterAddChild(clazz, instance);
                }

                @Override
                public <S extends ConferencingObject<S>> void afterRemoveChild(final Class<S> clazz, final S instance)
                {
                    // Same routing for removals, reaching any subclass override of
                    // afterRemoveChild.
                    DefaultConnectionImpl.this.afterRemoveChild(clazz, instance);
                }

            };

    }

    /**
     * Wraps the classes as CPAuthentication classes
     * @param authClasses the classes, each of which must implement CPAuthentication
     * @return the given classes as a set of CPAuthentication classes
     */
    private static Set<Class<? extends CPAuthentication>> wrapAuthClasses(
        final Class... authClasses
    )
    {
        
        // A class listed twice in the array is stored once, so duplicates collapse silently.
        final Set<Class<? extends CPAuthentication>> authentications = 
            new HashSet<Class<? extends CPAuthentication>>()
        ;
        
        for (final Class authClass : authClasses)
        {
            // isAssignableFrom is true when authClass is CPAuthentication itself or any subtype; a
            // null element makes this call throw NullPointerException.
            if (
                !CPAuthentication.class.isAssignableFrom(
                    authClass
                )
            )
            {
                
                // Fails on the first offending class and returns nothing partial; for example an
                // array holding a valid authentication class followed by String.class throws for
                // String.
                throw new IllegalArgumentException(
                    authClass.getName() + " does not implement " 
                    + CPAuthentication.class
                );
                
            }
            authentications.add(authClass);
        }
        
        return authentications;
        
    }

    public final <S extends ConferencingObject<S>> void addChild(
        final Class<S> clazz
        , final S instance
    )
    {
        // The delegate performs the add and then calls back into afterAddChild through the
        // anonymous override set up in the constructor.
        this.delegate.addChild(clazz, instance);
    }

    public final <S extends ConferencingObject<S>> void removeChild(
        final Class<S> clazz
        , final S instance
    )
    {
        this.delegate.removeChild(clazz, instance);
    }

    protected final <S extends ConferencingObject<S>> void removeChildren(final Class<S> clazz)
    {
        // Protected, so only subclasses can bulk-remove every child of one class; the no-argument
        // form below removes children of all classes.
        this.delegate.removeChildren(clazz);
    }

    protected final void removeChildren()
    {
        this.delegate.removeChildren();
    }

    @Override
    public final REF getId()
    {
        return this.id;
    }

    public final void checkOpen()
    {
        // Called first by getOperationFactory, execute and executeAs, so those fail on a closed
        // connection before doing any work.
        this.delegate.checkOpen();
    }

    public final void updateDynamicVerbs()
    {
        this.delegate.updateDynamicVerbs();
    }

    public final void setProperty(final String name, final Object value)
    {
        this.delegate.setProperty(name, value);
    }

    public final void setProperty(
        final String name
        , final Object value
        , final boolean checkOpen
    )
    {
        // The checkOpen flag is passed through unchanged; the two-argument overload leaves the
        // choice to the delegate's default.
        this.delegate.setProperty(name, value, checkOpen);
    }

    public final void setProperties(final Map<String, Object> properties)
    {
        this.delegate.setProperties(properties);
    }

    public final void setState(final State state, final boolean added)
    {
        this.delegate.setState(state, added);
    }

    public final void setState(
        final Map<String, Object> delta
        , final State state
        , final boolean added
    )
    {
        this.delegate.setState(delta, state, added);
    }

    public boolean isInState(final State state)
    {
        return this.delegate.isInState(state);
    }

    public boolean isStateInDelta(
        final State state
        , final Map<String, Object> delta
    )
    {
        return this.delegate.isStateInDelta(state, delta);
    }

    public void addState(final State state)
    {
        this.delegate.addState(state);
    }

    public void removeState(final State state)
    {
        this.delegate.removeState(state);
    }

    public void addState(
        final Map<String, Object> delta
        , final State state
    )
    {
        this.delegate.addState(delta, state);
    }

    public Set<State> getState(final Map<String, Object> delta)
    {
        return this.delegate.getState(delta);
    }

    public Object getPropertyValue(
        final Map<String, Object> delta
        , final String name
    )
    {
        return this.delegate.getPropertyValue(delta, name);
    }

    public void removeState(
        final Map<String, Object> delta
        , final State state
    )
    {
        this.delegate.removeState(delta, state);
    }

    public ExecutorService getWorkerExecutorService()
    {
        // Both executors are the ones given to the constructor and are held by the delegate, not
        // by this class.
        return this.delegate.getWorkerExecutorService();
    }

    public ExecutorService getNotificationExecutorService()
    {
        return this.delegate.getNotificationExecutorService();
    }

    @Override
    public OperationFactory getOperationFactory()
    {
        // The open check runs before the field is read, so a closed connection fails even when a
        // factory has been set, while an open one returns null until setOperationFactory is
        // called.
        checkOpen();
        return this.operationFactory;
    }

    /**
     * Execute the operation via this connection
     *
     * @param operation the operation
     * @return the operation at completion
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP execute(final OP operation)
    {
        checkOpen();
        // Passes this connection itself as the authentication, so execute(op) behaves as
        // executeAs(this, op).
        return this.delegate.executeAs(this, operation);
    }

    /**
     * Execute the operation via this connection as the provided authentication
     *
     * @param authentication the connection-participant authentication to use
     * @param operation      the operation
     * @return the operation at completion
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(
        final CPAuthentication authentication
        , final OP operation
    )
    {
        checkOpen();
        return this.delegate.executeAs(authentication, operation);
    }

    public final IMPL getConnection()
    {
        // Returns this same object, typed as IMPL for callers that need the concrete type.
        return (IMPL)this;
    }

    public <T extends Operation> void applyDefaults(final T operation)
    {
        // no defaults are applied
    }

    public void close()
    {
        throw new UnsupportedOperationException("not implemented");
    }

    public void addDTMFListener(final DTMFListener listener)
    {
        throw new UnsupportedOperationException("not implemented");
    }

    public <T extends ConnectionSpecificResource> T[] getAvailableResources(final Class<T> type)
    {
        // Branches are tested in order with type.isAssignableFrom(X), which holds when type is X
        // or a supertype of X, and the first match wins; Room.class yields getRooms(),
        // MessageSet.class yields getMessageSets(), and a broader type that Room also belongs to
        // falls into the Room branch first.
        if (type.isAssignableFrom(Room.class))
        {
            return (T[])getRooms();
        }
        else if (type.isAssignableFrom(MessageSet.class))
        {
            return (T[])getMessageSets();
        }
        else if (type.isAssignableFrom(ConferenceCallFlow.class))
        {
            return (T[])getConferenceCallFlows();
        }
        else if (type.isAssignableFrom(InboundCallFlow.class))
        {
            return (T[])getInboundCallFlows();
        }
        else if (type.isAssignableFrom(EndPoint.DisconnectReason.class))
        {
            return (T[])getDisconnectReasons();
        }
        else if (type.isAssignableFrom(Conference.ParticipantAnnouncer.class))
        {
            return (T[])getParticipantAnnouncers();
        }
        else if (type.isAssignableFrom(MediaResourcePool.class))
        {
            return (T[])getMediaResourcePools();
        }
        else if (type.isAssignableFrom(EndPoint.QAPriority.class))
        {
            return (T[])getQAPriorities();
        }
        else if (type.isAssignableFrom(RecordParticipantNameMode.class))
        {
            return (T[])getRecordParticipantNameModes();
        }
        else
        {
            // When no branch matches, a zero-length array of the requested component type is
            // returned instead of null, so callers can iterate the result without a null check.
            return
                (T[])Array.newInstance(
                    type
                    , 0
                )
            ;
        }
    }

    public <T extends ConferencingObject<T>> Set<String> getSupportedProperties(final Class<T> type)
    {
        // Only classes present in the delegate's child-class set are accepted; any other class
        // gets an IllegalArgumentException with no message.
        if(!getChildClasses().contains(type))
        {
            throw new IllegalArgumentException();
        }
        else
        {
            // A valid child class always gets an immutable empty set, since no per-class
            // properties are declared here.
            return Collections.emptySet();
        }
    }

    public void removeDTMFListener(final DTMFListener listener)
    {
        throw new UnsupportedOperationException("not implemented");
    }

    public Set<Class<? extends CPAuthentication>> getAuthentications()
    {
        // Hands out the unmodifiable set built in the constructor; every caller sees the same
        // instance.
        return this.authentications;
    }

    public Set<State> getDefaultEndPointStates(final Class<? extends CPAuthentication> clazz)
    {
        throw new UnsupportedOperationException("not implemented");
    }

    public Set<Verb> getAllVerbsAs(
        final Class<? extends ConferencingObject<?>> childClass
        , final Class<? extends CPAuthentication> authClass
    )
    {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * Allows the connection id to be defined once after construction
     *
     * @param id the connector id
     */
    protected final synchronized void setId(final REF id)
    {
        // Assigns only when no id is held yet and the argument is non-null; any other call,
        // including a first call with null, throws IllegalStateException, and synchronization
        // stops two concurrent callers from both passing the null test.
        if ((this.id == null) && (id != null))
        {
            this.id = id;
        }
        else
            throw new IllegalStateException("Cannot set the id more than once");
    }

    /**
     * Allows the operation factory to be defined once after construction
     *
     * @param operationFactory the operation factory
     */
    protected final synchronized void setOperationFactory(final OperationFactory operationFactory)
    {
        // Same set-once rule as setId: a second call or a null argument throws
        // IllegalStateException, and the synchronized check-then-assign cannot be interleaved.
        if ((this.operationFactory == null) && (operationFactory != null))
        {
            this.operationFactory = operationFactory;
        }
        else
        {
            throw new IllegalStateException("Cannot set the operation factory more than once");
        }
    }

    public void addAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener)
    {
        // Listener registrations are kept by the delegate, which dispatches change events on the
        // notification executor given at construction.
        this.delegate.addAvailableVerbsChangeListener(listener);
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        this.delegate.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(
        final String property
        , final PropertyChangeListener listener
    )
    {
        this.delegate.addPropertyChangeListener(property, listener);
    }

    public void addStateChangeListener(
        final State state
        , final StateChangeListener listener
    )
    {
        this.delegate.addStateChangeListener(state, listener);
    }

    public Set<Verb> getAllVerbs()
    {
        // Verb queries, with or without an authentication, are answered entirely by the delegate.
        return delegate.getAllVerbs();
    }

    public Set<Verb> getAllVerbsAs(final CPAuthentication authentication)
    {
        return delegate.getAllVerbsAs(authentication);
    }

    public Set<Verb> getAllVerbsAs(final Class<? extends CPAuthentication> authentication)
    {
        return delegate.getAllVerbsAs(authentication);
    }

    public Set<String> getProperties()
    {
        return delegate.getProperties();
    }

    public Set<String> getProperties(final PropertyType type)
    {
        return delegate.getProperties(type);
    }

    public Class getPropertyClass(final String name)
    {
        return delegate.getPropertyClass(name);
    }

    public Map<String, Class> getPropertyClasses()
    {
        return delegate.getPropertyClasses();
    }

    public PropertyType getPropertyType(final String name)
    {
        return delegate.getPropertyType(name);
    }

    public Object getPropertyValue(final String name)
    {
        return delegate.getPropertyValue(name);
    }

    public Map<String, Object> getPropertyValues()
    {
        return delegate.getPropertyValues();
    }

    public Set<State> getState()
    {
        return delegate.getState();
    }

    public Set<Verb> getVerbsAs(final CPAuthentication authentication)
    {
        return delegate.getVerbsAs(authentication);
    }

    public void removeAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener)
    {
        this.delegate.removeAvailableVerbsChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        this.delegate.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(
        final String property
        , final PropertyChangeListener listener
    )
    {
        this.delegate.removePropertyChangeListener(property, listener);
    }

    public void removeStateChangeListener(
        final State state
        , final StateChangeListener listener
    )
    {
        this.delegate.removeStateChangeListener(state, listener);
    }

    public <S extends ConferencingObject<S>> void addChildListener(
        final Class<S> clazz
        , final ChildListener<? super Connection, ? super S> childListener
    )
    {
        // Child listeners can be registered for one child class or, through the overload below,
        // for every child class.
        this.delegate.addChildListener(clazz, childListener);
    }

    public void addChildListener(final ChildListener<? super Connection, ? extends ConferencingObject<?>> childListener)
    {
        this.delegate.addChildListener(childListener);
    }

    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
        final Class<S> clazz
        , final PropertyChangeListener listener
    )
    {
        this.delegate.addChildPropertyChangeListener(clazz, listener);
    }

    public <S extends ConferencingObject<S>> void addChildPropertyChangeListener(
        final Class<S> clazz
        , final String property
        , final PropertyChangeListener listener
    )
    {
        this.delegate.addChildPropertyChangeListener(clazz, property, listener);
    }

    public Iterator<Class<? extends ConferencingObject>> childClassIterator()
    {
        return this.delegate.childClassIterator();
    }

    public <S extends ConferencingObject<S>> Iterator<S> childIterator(final Class<S> clazz)
    {
        return this.delegate.childIterator(clazz);
    }

    public <S extends ConferencingObject<S>> Iterator<S> childIterator(
        final Class<S> clazz
        , final Filter<? super S>... filter
    )
    {
        return this.delegate.childIterator(clazz, filter);
    }

    public <S extends ConferencingObject<S>> S findChild(
        final Class<S> clazz
        , final Reference<S> ref
    ) throws UnknownChildObjectException
    {
        // Unlike lookupChild, this lookup declares UnknownChildObjectException, which the delegate
        // may throw for an unknown reference.
        return this.delegate.findChild(clazz, ref);
    }

    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(
        final Class<S> clazz
        , final Reference<T> grandChildRef
    ) throws UnknownChildObjectException
    {
        return this.delegate.findParents(clazz, grandChildRef);
    }

    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(final Class<S> clazz)
    {
        return this.delegate.getAllChildren(clazz);
    }

    public <S extends ConferencingObject<S>> Collection<S> getAllChildren(
        final Class<S> clazz
        , final Filter<? super S>... filters
    )
    {
        return this.delegate.getAllChildren(clazz, filters);
    }

    public Set<Class<? extends ConferencingObject>> getChildClasses()
    {
        // This set is also what getSupportedProperties checks its argument against.
        return this.delegate.getChildClasses();
    }

    public <S extends ConferencingObject<S>> Collection<S> getChildren(final Class<S> clazz)
    {
        return this.delegate.getChildren(clazz);
    }

    public <S extends ConferencingObject<S>> Collection<S> getChildren(
        final Class<S> clazz
        , final Filter<? super S>... filters
    )
    {
        return this.delegate.getChildren(clazz, filters);
    }

    @Override
    public <S extends ConferencingObject<S>> S lookupChild(
        final Class<S> clazz
        , final Reference<S> ref
    )
    {
        return this.delegate.lookupChild(clazz, ref);
    }

    public <S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(
        final Class<S> clazz
        , final Reference<T> grandChildRef
    )
    {
        return this.delegate.lookupParents(clazz, grandChildRef);
    }

    public <S extends ConferencingObject<S>> void removeChildListener(
        final Class<S> clazz
        , final ChildListener<? super Connection, ? super S> childListener
    )
    {
        this.delegate.removeChildListener(clazz, childListener);
    }

    public void removeChildListener(final ChildListener<? super Connection, ? extends ConferencingObject<?>> childListener)
    {
        this.delegate.removeChildListener(childListener);
    }

    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
        final Class<S> clazz
        , final PropertyChangeListener listener
    )
    {
        this.delegate.removeChildPropertyChangeListener(clazz, listener);
    }

    public <S extends ConferencingObject<S>> void removeChildPropertyChangeListener(
        final Class<S> clazz
        , final String property
        , final PropertyChangeListener listener
    )
    {
        this.delegate.removeChildPropertyChangeListener(clazz, property, listener);
    }

    /**
     * Method which is called when a child is added, allowing access
     * to any interested parties of the change which has occurred.
     * The default method is empty, such that any implementing class may
     * override this method and handle custom actions.
     *
     * @param clazz    the class of the child changed
     * @param instance the instance of the child
     * @param <S>      the type of child
     */
    public <S extends ConferencingObject<S>> void afterAddChild(
        final Class<S> clazz
        , final S instance
    )
    {
        // empty
    }

    /**
     * Method which is called when a child is removed, allowing access
     * to any interested parties of the change which has occurred.
     * The default method is empty, such that any implementing class may
     * override this method and handle custom actions.
     *
     * @param clazz    the class of the child changed
     * @param instance the instance of the child
     * @param <S>      the type of child
     */
    public <S extends ConferencingObject<S>> void afterRemoveChild(
        final Class<S> clazz
        , final S instance
    )
    {
        // empty
    }

    public void checkClosed()
    {
        // Counterpart of checkOpen, delegated in the same way.
        this.delegate.checkClosed();
    }

    /**
     * Notify the provided listeners of the DTMF event
     *
     * @param listeners the listeners to notify
     * @param event     the event that occurred
     * @return a latch for the notification
     */
    public CountDownLatch notifyDTMF(
        final Collection<DTMFListener> listeners
        , final DTMFEvent event
    )
    {
        // The caller supplies the listeners; the latch returned is the delegate's handle on the
        // notification it dispatches.
        return this.delegate.notifyDTMF(listeners, event);
    }

    public void tearDown()
    {
        // Teardown of children, listeners and state is left entirely to the delegate.
        this.delegate.tearDown();
    }

    public void addPCLProvider(final PCLProvider provider)
    {
        // As a PCLConsumer, this class registers providers with the delegate rather than keeping a
        // list of its own.
        this.delegate.addPCLProvider(provider);
    }

    public void removePCLProvider(final PCLProvider provider)
    {
        this.delegate.removePCLProvider(provider);
    }

}

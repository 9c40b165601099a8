/*
 * Implements an end point by forwarding properties, state, verbs, listeners and operation
 * execution to an InnerConferencingObject created in the constructor; unlike the connection
 * helper, there is no child handling. The id reference is fixed at construction, the delegate's
 * anonymous getId returns that same reference, and getConnection takes the owning connection from
 * it on each call. Mutating methods such as setProperty and setState are final, so subclasses
 * cannot route around the delegate, while queries and listener registrations pass straight
 * through.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
import com.jaltatia.conferencing.api.acp.control.Reference;
import com.jaltatia.conferencing.api.acp.control.State;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Helper class for default end point definitions, which delegates its
 * conferencing object behaviour to an InnerConferencingObject.
 * The id reference is given on construction and does not change;
 * the connection is taken from it.
 */
public class DefaultEndPointImpl<
    IMPL extends EndPoint
    , REF extends Reference<EndPoint>
    , CONN extends Connection
    >
    extends EndPoint
    implements MutableConferencingObject, PCLConsumer
{

    /**
     * A plain InnerConferencingObject with no child management, since an end point has no children
     * here.
     */
    private final InnerConferencingObject<EndPoint, IMPL> delegate;

    /**
     * Final and never reassigned; the constructor does not check it, and getConnection
     * dereferences it, so a null id throws NullPointerException there.
     */
    private final REF id;

    /**
     * Full constructor
     *
     * @param workerExecutorService       the worker executor which will perform work asynchronous to this conferencing object
     * @param notificationExecutorService the listener notification executor, which will be used to manage change event dispatch
     * @param id                          the reference for this endpoint
     * @param performerMap                a mapping between verbs and their performers
     * @param properties                  the supported properties
     */
    public DefaultEndPointImpl(
        final ExecutorService workerExecutorService
        , final ExecutorService notificationExecutorService
        , final REF id
        , final Map<Verb, Performer<IMPL, ?>> performerMap
        , final InnerConferencingObject.PropertyDefinition... properties
    )
    {
        // Assigned before the delegate is built, so the anonymous getId already sees it during and
        // after construction.
        this.id = id;

        // The cast of this to IMPL is unchecked because of erasure; the delegate receives this
        // object as its IMPL owner.
        this.delegate =
            new InnerConferencingObject<EndPoint, IMPL>(
                (IMPL) this
                , workerExecutorService
                , notificationExecutorService
                , performerMap
                , properties
            )
            {

                @Override
                public Reference<EndPoint> getId()
                {
                    // Returns the same REF instance as the outer getId, so both views of the id
                    // agree.
                    return DefaultEndPointImpl.this.id;
                }

            };
    }

    @Override
    public REF getId()
    {
        return this.id;
    }

    public void addAvailableVerbsChangeListener(final AvailableVerbsChangeListener listener)
    {
        this.delegate.addAvailableVerbsChangeListener(listener);
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        this.delegate.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(
        final String key
        , final PropertyChangeListener listener
    )
    {
        this.delegate.addPropertyChangeListener(key, listener);
    }

    public void addStateChangeListener(
        final State state
        , final StateChangeListener listener
    )
    {
        this.delegate.addStateChangeListener(state, listener);
    }

    @Override
    public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(
        final CPAuthentication authentication
        , final OP operation
    )
    {
        // Forwards straight to the delegate; this class runs no open check of its own before
        // delegating.
        return this.delegate.executeAs(authentication, operation);
    }

    public Set<Verb> getAllVerbs()
    {
        return this.delegate.getAllVerbs();
    }

    public Set<Verb> getAllVerbsAs(final CPAuthentication authentication)
    {
        return this.delegate.getAllVerbsAs(authentication);
    }

    public Set<Verb> getAllVerbsAs(final Class<? extends CPAuthentication> authClass)
    {
        return this.delegate.getAllVerbsAs(authClass);
    }

    public final CONN getConnection()
    {
        // Read from the id reference on every call; the cast to CONN is unchecked, so a connection
        // of another type only surfaces as a ClassCastException where the caller uses the result
        // as CONN.
        return (CONN) this.id.getConnection();
    }

    public Set<String> getProperties()
    {
        return this.delegate.getProperties();
    }

    public Set<String> getProperties(final PropertyType type)
    {
        return this.delegate.getProperties(type);
    }

    public Class getPropertyClass(final String name)
    {
        return this.delegate.getPropertyClass(name);
    }

    public Map<String, Class> getPropertyClasses()
    {
        return this.delegate.getPropertyClasses();
    }

    public PropertyType getPropertyType(final String name)
    {
        return this.delegate.getPropertyType(name);
    }

    @Override
    public Object getPropertyValue(final String name)
    {
        return this.delegate.getPropertyValue(name);
    }

    public Map<String, Object> getPropertyValues()
    {
        return this.delegate.getPropertyValues();
    }

    @Override
    public Set<State> getState()
    {
        return this.delegate.getState();
    }

    public Set<Verb> getVerbsAs(final CPAuthentication authentication)
    {
        return this.delegate.getVerbsAs(authentication);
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

    /**
     * @see InnerConferencingObject#updateDynamicVerbs
     */
    public final void updateDynamicVerbs()
    {
        // Final, like the other mutators below, so subclasses cannot bypass the delegate when
        // verbs are recomputed.
        this.delegate.updateDynamicVerbs();
    }

    /**
     * @see InnerConferencingObject#setProperty(String, Object)
     */
    public final void setProperty(final String name, final Object value)
    {
        this.delegate.setProperty(name, value);
    }

    /**
     * @see InnerConferencingObject#setProperty(String, Object, boolean)
     */
    public final void setProperty(
        final String name
        , final Object value
        , final boolean needsCheckOpen
    )
    {
        // The needsCheckOpen flag is passed through unchanged; the two-argument overload leaves
        // the choice to the delegate's default.
        this.delegate.setProperty(name, value, needsCheckOpen);
    }

    /**
     * @see InnerConferencingObject#setProperties
     */
    public final void setProperties(final Map<String, Object> properties)
    {
        this.delegate.setProperties(properties);
    }

    /**
     * @see InnerConferencingObject#setState(State, boolean)
     */
    public final void setState(
        final State state
        , final boolean on
    )
    {
        // The on flag is forwarded as given, and the delegate decides how the state set changes.
        this.delegate.setState(state, on);
    }

    /**
     * @see InnerConferencingObject#setState(Map, State, boolean)
     */
    public final void setState(
        final Map<String, Object> delta
        , final State state
        , final boolean on
    )
    {
        this.delegate.setState(delta, state, on);
    }

    /**
     * @see InnerConferencingObject#isInState
     */
    public boolean isInState(final State state)
    {
        return this.delegate.isInState(state);
    }

    /**
     * @see InnerConferencingObject#isStateInDelta
     */
    public boolean isStateInDelta(
        final State state
        , final Map<String, Object> delta
    )
    {
        return this.delegate.isStateInDelta(state, delta);
    }

    /**
     * @see InnerConferencingObject#addState(State)
     */
    public void addState(final State state)
    {
        this.delegate.addState(state);
    }

    /**
     * @see InnerConferencingObject#removeState(State)
     */
    public void removeState(final State state)
    {
        this.delegate.removeState(state);
    }

    /**
     * @see InnerConferencingObject#addState(Map, State)
     */
    public void addState(
        final Map<String, Object> delta
        , final State state
    )
    {
        this.delegate.addState(delta, state);
    }

    /**
     * @see InnerConferencingObject#getState(Map)
     */
    public Set<State> getState(final Map<String, Object> delta)
    {
        return this.delegate.getState(delta);
    }

    /**
     * @see InnerConferencingObject#getPropertyValue
     */
    public Object getPropertyValue(
        final Map<String, Object> delta
        , final String property
    )
    {
        // Reads the property through the delegate using the supplied delta map.
        return this.delegate.getPropertyValue(delta, property);
    }

    /**
     * @see InnerConferencingObject#removeState(Map, State)
     */
    public void removeState(
        final Map<String, Object> delta
        , final State state
    )
    {
        this.delegate.removeState(delta, state);
    }

    public ExecutorService getWorkerExecutorService()
    {
        // Both executors are the ones passed to the constructor and are held by the delegate.
        return this.delegate.getWorkerExecutorService();
    }

    public ExecutorService getNotificationExecutorService()
    {
        return this.delegate.getNotificationExecutorService();
    }

    public void checkOpen()
    {
        // Public here and delegated; this class calls it nowhere itself, including before
        // executeAs.
        this.delegate.checkOpen();
    }

    public void tearDown()
    {
        // Teardown of listeners and state is left entirely to the delegate.
        this.delegate.tearDown();
    }

    public void checkClosed()
    {
        this.delegate.checkClosed();
    }

    public void addPCLProvider(final PCLProvider provider)
    {
        // As a PCLConsumer, this class registers providers with the delegate rather than keeping a
        // list itself.
        this.delegate.addPCLProvider(provider);
    }

    public void removePCLProvider(final PCLProvider provider)
    {
        this.delegate.removePCLProvider(provider);
    }

    public void addDTMFListener(final DTMFListener listener)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public CountDownLatch notifyDTMF(
        final Collection<DTMFListener> listeners
        , final DTMFEvent event
    )
    {
        // Works on the listener collection passed in rather than a registered list; the latch
        // comes from the delegate's notification dispatch.
        return delegate.notifyDTMF(listeners, event);
    }

    public void removeDTMFListener(final DTMFListener listener)
    {
        throw new UnsupportedOperationException("Not implemented");
    }

}

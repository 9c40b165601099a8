/*
 * Implements a call-flow mapping rule by forwarding almost all of its behaviour to one
 * InnerConferencingObject built in the constructor: listener registration, verbs and operation
 * execution, properties, states, executors, open and close checks, and PCL providers. The rule and
 * its delegate share one reference, because the delegate is an anonymous subclass whose getId
 * reads this object's id field. The verb-to-performer map and the property definitions go straight
 * to the delegate. The three destination lookups at the end are not forwarded and throw
 * UnsupportedOperationException for every argument.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.CallFlowMappingRule;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.EndPointContainer;
import com.jaltatia.conferencing.api.acp.control.PropertyType;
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
 * Default implementation of the {@link CallFlowMappingRule} class.
 */
public class DefaultCallFlowMappingRuleImpl<IMPL extends CallFlowMappingRule, REF extends Reference<CallFlowMappingRule>, CONN extends Connection>
        extends CallFlowMappingRule
        implements MutableConferencingObject, PCLConsumer {
    /**
     * Owns the rule's properties, states, listeners and verbs; the forwarding methods below read
     * or change the rule only through this object.
     */
    private final InnerConferencingObject<CallFlowMappingRule, IMPL> delegate;
    /**
     * Reference identifying this rule; it is also the source of getConnection's result and of the
     * delegate's getId.
     */
    private final REF id;


    /**
     * Builds the delegate with this rule as its implementation object and passes the two
     * executors, the verb-to-performer map and the property definitions through unchanged.
     */
    public DefaultCallFlowMappingRuleImpl(
            final ExecutorService workerExecutorService,
            final ExecutorService notificationExecutorService,
            final REF id,
            final Map<Verb, Performer<IMPL, ?>> performerMap,
            final InnerConferencingObject.PropertyDefinition... properties) {

        // Assigned before the delegate is created, so a getId call made while the delegate's
        // constructor runs already sees the reference instead of null.
        this.id = id;

        // (IMPL) this is an unchecked cast that is erased at runtime, so nothing checks it here;
        // IMPL must be chosen so that this rule really is one.
        delegate =
                new InnerConferencingObject<CallFlowMappingRule, IMPL>((IMPL) this, workerExecutorService,
                        notificationExecutorService, performerMap, properties) {
                    // Overridden so the delegate reports the outer rule's reference and keeps no
                    // separate copy that could drift from it.
                    @Override
                    public Reference<CallFlowMappingRule> getId() {
                        return DefaultCallFlowMappingRuleImpl.this.id;
                    }
                };
    }


    public REF getId() {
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
     * The delegate runs the operation under the given authentication and returns the operation
     * object, typed as the caller's OP.
     */
    public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(
            final CPAuthentication authentication,
            final OP operation) {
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
     * The cast is unchecked and erased, so if the reference's connection is not a CONN, the
     * ClassCastException appears where the caller uses the result, not here.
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
     * Final, like the setters and setState below, so subclasses cannot bypass the delegate for
     * these state-changing calls.
     */
    public final void updateDynamicVerbs() {
        delegate.updateDynamicVerbs();
    }



    public final void setProperty(String property, Object value) {
        delegate.setProperty(property, value);
    }


    /**
     * The checkOpen flag is passed through unchanged, letting the caller decide whether the
     * delegate performs its open check for this write.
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
     * The delta variants take a caller-supplied map together with the state or property; how the
     * delegate reads or writes that map is up to the delegate.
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
     * checkOpen, tearDown and checkClosed all act on the delegate's lifecycle; whatever they throw
     * propagates to the caller unchanged.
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
     * PCL providers are registered with the delegate, which makes this class a PCLConsumer purely
     * by forwarding.
     */
    public void addPCLProvider(PCLProvider provider) {
        delegate.addPCLProvider(provider);
    }


    public void removePCLProvider(PCLProvider provider) {
        delegate.removePCLProvider(provider);
    }


    /**
     * Throws UnsupportedOperationException for every container class and URI; this class performs
     * no destination lookup, and neither do the two methods below.
     */
    public <T extends EndPointContainer<T>> T lookupDestinationContainer(
            Class<T> containerClass, String destinationUri) {
        throw new UnsupportedOperationException();
    }


    public Class<? extends EndPointContainer<?>> lookupDestinationContainerClass(
            String destinationUri) {
        throw new UnsupportedOperationException();
    }


    public String lookupDestinationParticipantCode(
            String destinationUri) {
        throw new UnsupportedOperationException();
    }
}

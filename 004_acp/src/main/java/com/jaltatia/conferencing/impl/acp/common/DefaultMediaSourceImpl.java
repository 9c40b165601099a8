/*
 * Implements a media source by wrapping an InnerConferencingObject and forwarding property, state,
 * verb, listener and lifecycle calls to it. It keeps only the reference id itself. The delegate
 * reads that id through an anonymous subclass's getId, so both report the same identity. Unlike
 * the end-point queue, it has no child or entry calls and overrides no hooks beyond getId.
 */
package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.Connection;
import com.jaltatia.conferencing.api.acp.control.MediaSource;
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
 * The Class DefaultMediaSourceImpl.
 *
 * @param <IMPL> the generic type
 * @param <REF>  the generic type
 * @param <CONN> the generic type
 */
public class DefaultMediaSourceImpl<IMPL extends MediaSource, REF extends Reference<MediaSource>, CONN extends Connection> extends MediaSource implements
        MutableConferencingObject, PCLConsumer {

	/**
	 * Assigned only in the constructor in this class, so every forwarding method below reaches the
	 * same instance.
	 */
	private InnerConferencingObject<MediaSource, IMPL> delegate;

	/**
	 * Reference for this source. The outer getId and the delegate's overridden getId both return
	 * it.
	 */
	private final REF id;

	/**
	 * Instantiates a new default media source impl.
	 *
	 * @param workerExecutorService       the worker executor service
	 * @param notificationExecutorService the notification executor service
	 * @param id                          the id
	 * @param performerMap                the performer map
	 * @param properties                  the properties
	 */
	public DefaultMediaSourceImpl(final ExecutorService workerExecutorService, final ExecutorService notificationExecutorService, final REF id, final Map<Verb, Performer<IMPL, ?>> performerMap,
		final InnerConferencingObject.PropertyDefinition... properties) {
		// Set before the delegate is created, so a getId call made during the delegate's
		// construction sees this reference rather than null.
		this.id = id;
		// Passes this wrapper, cast unchecked to IMPL, to the delegate together with both
		// executors, the Verb-keyed performer map and the property definitions.
		delegate = new InnerConferencingObject<MediaSource, IMPL>((IMPL) this, workerExecutorService, notificationExecutorService, performerMap, properties) {

			// Binds the delegate's identity to the outer id field, so no second copy of the
			// reference exists.
			@Override
			public Reference<MediaSource> getId() {
				return DefaultMediaSourceImpl.this.id;
			}

		};
	}

	/**
	 * Returns the concrete REF type, which is narrower than the Reference<MediaSource> that the
	 * delegate's getId declares.
	 */
	public REF getId() {
		return id;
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
	 * Passes the authentication and operation straight to the delegate and returns whatever OP it
	 * gives back.
	 */
	public <OP extends Operation<RESULT, OP>, RESULT> OP executeAs(final CPAuthentication authentication, final OP operation) {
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
	 * Derives the connection from the reference instead of a field. The cast to CONN is unchecked
	 * under erasure, so no type test happens here.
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
	 * Lifecycle checks and teardown forward directly. The only other field, id, holds nothing to
	 * release.
	 */
	public void checkClosed() {
		delegate.checkClosed();
	}

	public void checkOpen() {
		delegate.checkOpen();
	}

	public void tearDown() {
		delegate.tearDown();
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

	/**
	 * Both executor accessors return the delegate's values, since this class stores neither
	 * executor itself.
	 */
	public ExecutorService getWorkerExecutorService() {
		return delegate.getWorkerExecutorService();
	}

	public ExecutorService getNotificationExecutorService() {
		return delegate.getNotificationExecutorService();
	}

	/**
	 * Provider registration is kept on the delegate, so removal must go through removePCLProvider
	 * to reach the same list.
	 */
	public void addPCLProvider(PCLProvider provider) {
		delegate.addPCLProvider(provider);
	}

	public void removePCLProvider(PCLProvider provider) {
		delegate.removePCLProvider(provider);
	}

}

package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.api.acp.control.operations.Operation;
import com.jaltatia.conferencing.api.acp.control.operations.Verb;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

/**
 * A conferencing object is an object maintained on the server accessed through a
 * {@link Connection}. This interface is implemented by all objects which share the state/verb
 * functionality built into the {@link Connection#execute(Operation)} mechanism and are
 * essentially the super-set of objects that flows can operate on.
 * 
 */
public interface ConferencingObject<T extends ConferencingObject<T>> 
{
	/**
	 * Property to get the state
	 */
	public static final String STATE =
		ConferencingProvider.constant("state");
	
	/**
	 * @return the reference to the conferencing object
	 */
	Reference<T> getId();
	
	/**
	 * @return the supported properties for the object. Property names are fixed strings and can be
	 *         obtained from the various entity interfaces within the API.
	 */
	Set<String> getProperties();

	/**
	 * @return the properties for this {@link ConferencingObject} which have the specified 
	 *         {@link PropertyType}
	 * @param propertyType
	 *            the type of the property
	 */
	Set<String> getProperties(PropertyType propertyType);	
	
	/**
	 * Property class
	 * @param property
	 * @return the class type of the specified property
	 */
	Class getPropertyClass(String property);
	
	/**
	 * @return the class types of the properties
	 */
	Map<String, Class> getPropertyClasses();
	
	/**
	 * @return the {@link PropertyType} of the specified property
	 */
	PropertyType getPropertyType(String property);
	
	/**
	 * @return the property defined for the object
	 * @param property
	 */
	<V> V getPropertyValue(String property);
	
	/**
	 * @return the {@link Map} of property values is returned
	 */
	Map<String, Object> getPropertyValues();
	
	/**
	 * @return the state set of the conferencing entity
	 */
	Set<State> getState();

	/*
	 * @return the verbs for this resource or end point
	 */
	Set<Verb> getVerbs();
	
	/**
	 * @param authenticationType the authentication bound to the returned operations
	 * @return the verbs available for the resource or end point bound to the specified authentication context
	 */
	Set<Verb> getVerbsAs(CPAuthentication authenticationType);
	
	
	/**
	 * @param authenticationType
	 *            the authentication bound to the returned operations
	 * @return the verbs available for the resource or end point bound to the specified
	 *         authentication context.
	 */
	Set<Verb> getAllVerbsAs(Class<? extends CPAuthentication> authenticationType);
	
	
	/**
	 * Returns the verbs of an end point as well as the verbs that resources of the end point can 
     * offer.
	 * 
	 * @return the verbs for this EndPoint and its resources
	 */
	Set<Verb> getAllVerbs();
	
	/**
	 * Returns the verbs of an end point as well as the verbs that resources of the end point can 
     * offer when bound to the specified authentication context
	 * 
	 * @param authenticationType
	 *            the authentication bound to the returned operations
	 * @return the verbs for this EndPoint and its resources bound to the specified authentication
	 *         context.
	 */
	Set<Verb> getAllVerbsAs(CPAuthentication authenticationType);

	/**
	 * @param ac
	 *            the {@link AvailableVerbsChangeListener} to add
	 */
	void addAvailableVerbsChangeListener(AvailableVerbsChangeListener ac);

	/**
	 * Add a {@link PropertyChangeListener} to the set of listeners for all property changes.
	 * 
	 * @param propertyChangeListener
	 *            the {@link PropertyChangeListener} to add
	 */
	void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);
	
	/**
	 * Add a {@link PropertyChangeListener} for the named property.
	 * 
	 * @param propertyName
	 *            the property name to listen for
	 * @param propertyChangeListener
	 *            the {@link PropertyChangeListener} to be added
	 */
	void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener);
	
	/**
	 * Adds a state change listener for the given state.
	 *
	 * @param states
	 *          the state to add the listener for
	 * @param stateChangeListener
	 *          the stateChangeListener to add
	 */
	void addStateChangeListener(State states, StateChangeListener stateChangeListener);
	


	/**
	 * Execute an operation. The operation will be synchronously executed against the server.
	 * 
	 * @param operation
	 *            the operation to execute
	 */
	<OP extends Operation<RESULT, OP>, RESULT> OP execute(final OP operation);

	/**
	 * Execute an operation using the specified authentication context.
	 * 
	 * @param authenticationType
	 *          the authentication bound to the operation
	 * @param operation
	 *          the operation to execute
	 */
	<OP extends Operation<RESULT, OP>, RESULT> OP executeAs(CPAuthentication authenticationType, final OP operation);
	
	
	/**
	 * @return the {@link Connection}
	 */
	Connection getConnection();	

	/**
	 * Removes the {@link AvailableVerbsChangeListener} from the set.
	 *
	 */

	void removeAvailableVerbsChangeListener(AvailableVerbsChangeListener ac);

	/**
	 * Remove a {@link PropertyChangeListener} from the listener list
	 * 
	 * @param propertyChangeListener
	 *            the {@link PropertyChangeListener} to remove
	 */
	void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);
	
	/**
	 * Removes the state change listener for the given state.
	 *
	 * @param  states
	 *          the state to remove the listener from
	 * @param stateChangeListener
	 *          the stateChangeListener to remove     
	 */
	void removeStateChangeListener(State states, StateChangeListener stateChangeListener);
	
	/**
	 * Remove a {@link PropertyChangeListener} for a specific property.
	 * 
	 * @param propertyName
	 *            the property name the {@link PropertyChangeListener} was registered for
	 * @param propertyChangeListener
	 *            the {@link PropertyChangeListener} that needs to be removed
	 */
	void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener);

}

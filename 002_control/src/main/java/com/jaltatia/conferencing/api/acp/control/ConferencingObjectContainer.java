package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A container of other {@link ConferencingObject}.
 * 
 *
 */
public interface ConferencingObjectContainer<T extends ConferencingObjectContainer<T>> extends ConferencingObject<T> 
{
	/**
	 * @param childListener
	 *            the listener to add
	 */
	void addChildListener(ChildListener<? super T, ? extends ConferencingObject<?>> childListener);
	
	/**
	 * @param cls
	 *            the child class to listen for
	 * @param childListener
	 *            the listener to add
	 */
	<S extends ConferencingObject<S>> void addChildListener(Class<S> cls,
		ChildListener<? super T, ? super S> childListener);
	
	<S extends ConferencingObject<S>> void addChildPropertyChangeListener(Class<S> childClass,
		PropertyChangeListener pl);
	
	<S extends ConferencingObject<S>> void addChildPropertyChangeListener(Class<S> childClass,
		String property, PropertyChangeListener pl);
		
	/**
	 * The child class iterator is used to enumerate the child class types associated with this
	 * container object.
	 * 
	 * @return the {@link Iterator} for all child classes in this container
	 */
	Iterator<Class<? extends ConferencingObject>> childClassIterator();
	
	/**
	 * Get an {@link Iterator} over the child objects of the specified type
	 * 
	 * @param cls
	 *            the class of the child to iterate over
	 * @return the {@link Iterator} for the type of childObjects in this container
	 */
	<S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> cls);
	
	/**
	 * Get an {@link Iterator} over the child objects of the specified type, filtered by the
	 * filters.
	 * 
	 * @param cls
	 *            the class of the child to iterate over
	 * @param filters
	 *            the list of {@link Filter} for the children
	 * @return the {@link Iterator} for the type of childObjects in this container
	 */
	<S extends ConferencingObject<S>> Iterator<S> childIterator(Class<S> cls, Filter<? super S>... filters);
	
	/**
	 * Find an object within the container
	 * 
	 * @param cls
	 *            the type of object to find
	 * @param id
	 *            the id of the object
	 * @return the object under this {@link ConferencingObjectContainer}
	 * @throws UnknownChildObjectException
	 *             iff the child is unknown to this container
	 */
	<S extends ConferencingObject<S>> S findChild(Class<S> cls, Reference<S> id) throws UnknownChildObjectException;
	
	/**
	 * Find the parent(s) of the specified object reference contained within this
	 * {@link ConferencingObjectContainer}
	 * 
	 * @param parentCls
	 *            the type of conferencing object parents this represents
	 * @param objReference
	 *            the child reference
	 * 
	 * @return a collection of the parent references for this object reference.
	 * @throws UnknownChildObjectException
	 *             iff the child is unknown to this container
	 */
	<S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> findParents(Class<S> parentCls, Reference<T> objReference)
			throws UnknownChildObjectException;
		
	/**
	 * @return the children of this container of the given type
	 */
	<S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> cls);

	/**
	 * @param filters
	 *            the filters for the collection of children
	 * @return the children of this container of the given type that match the specified filters
	 */
	<S extends ConferencingObject<S>> Collection<S> getAllChildren(Class<S> cls,
		Filter<? super S>... filters);
	
	/**
	 * @return the types of children managed by this container
	 */
	Set<Class<? extends ConferencingObject>> getChildClasses();
	
	/**
	 * @param cls
	 *            the type of objects to get
	 * @return the children of the given type
	 */
	<S extends ConferencingObject<S>> Collection<S> getChildren(Class<S> cls);

	/**
	 * @param cls
	 *            the type of objects to get
	 * @param filters
	 *            the filters for the collection of children
	 * @return the children of the given type that match the specified filters
	 */
	<S extends ConferencingObject<S>> Collection<S> getChildren(Class<S> cls,
		Filter<? super S>... filters);

	/**
	 * The method will not attempt to refresh from the server. Useful to implement object equality
	 * 
	 * @param cls
	 *            the type of object to lookup
	 * @param id
	 *            the id of the object
	 * @return the object under this {@link ConferencingObjectContainer} if present
	 */
	<S extends ConferencingObject<S>> S lookupChild(Class<S> cls, Reference<S> id);
	
	/**
	 * Find the parent(s) of the specified object reference contained within this
	 * {@link ConferencingObjectContainer}
	 * 
	 * @param parentCls
	 *            the type of conferencing object parents this represents
	 * @param objReference
	 *            the child reference
	 * 
	 * @return a collection of the parent references for this object reference.
	 * the method will not attempt to refresh from the server. Useful to implement object equality.
	 */
	<S extends ConferencingObjectContainer<S>, T extends ConferencingObject<T>> Collection<S> lookupParents(Class<S> parentCls, Reference<T> objReference);

	/**
	 * Remove a {@link ChildListener}
	 * 
	 * @param cl
	 *          the listener to remove
	 */
	void removeChildListener(ChildListener<? super T, ? extends ConferencingObject<?>> cl);
	
	/**
	 * Remove a {@link ChildListener}
	 * 
	 * @param cls
	 *            the type of child.
	 * @param cl
	 *            the listener to remove.
	 */
	<S extends ConferencingObject<S>> void removeChildListener(Class<S> cls, ChildListener<? super T, ? super S> cl);

	<S extends ConferencingObject<S>> void removeChildPropertyChangeListener(Class<S> childClass,
		PropertyChangeListener pl);
		
	<S extends ConferencingObject<S>> void removeChildPropertyChangeListener(Class<S> childClass,
		String property, PropertyChangeListener pl);
}

package com.jaltatia.conferencing.api.acp.control;

import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.ConferencingObjectQueueListener;
import com.jaltatia.conferencing.api.acp.control.exceptions.UnknownChildObjectException;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A queue of conferencing object instances, with a specified entry class.
 * 
 * @see ChildListener
 * @see PropertyChangeListener
 */

public interface ConferencingObjectQueue<Q extends ConferencingObjectQueue<Q, E>, E extends ConferencingObject<E>>
	extends ConferencingObjectContainer<Q>, Iterable<E> {

	/**
	 * Static name property constant. 
	 */
	public static final String NAME =
		ConferencingProvider.constant("name");
	
	/** 
	 * Static active property constant. 
	 */
	public static final String ACTIVE =
		ConferencingProvider.constant("active");
	
	/** 
	 * Static purposes property constant. 
	 */
	public static final String PURPOSES =
		ConferencingProvider.constant("purposes");
	
	
	/**
	 * The purpose of the {@link ConferencingObjectQueue}.
	 * 
	 *
	 */
	public interface Purpose {
		/**
		 * Each purpose supplies a filter that selects queues carrying that purpose. A custom
		 * Purpose can therefore be matched with the same filter mechanism as the built-in ones.
		 */
		public Filter<ConferencingObjectQueue<? extends ConferencingObjectQueue<?, ?>, ? extends ConferencingObject<?>>> filter();
	}
	
	
	
	/**
	 * The implementation supported {@link Purpose}.
	 * 
	 *
	 */
    public enum Purposes implements Purpose {
    	/**
    	 * Help requests queue
    	 */
        HELP_REQUESTS,
        /**
         * Connections pending queue
         */
        CONNECTIONS_PENDING,
        /**
         * Connections needing assistance queue
         */
        CONNECTIONS_ASSIST_REQUIRED,
        /**
         * Q&A requests queue
         */
        QA_QUESTIONS;
         
        
    	/**
    	 * A new Filter instance is created on every call. The filter holds no state beyond the
    	 * enum constant it was created from.
    	 */
    	@Override
    	public Filter<ConferencingObjectQueue<? extends ConferencingObjectQueue<?, ?>, ? extends ConferencingObject<?>>> filter() {
    		return new Filter<ConferencingObjectQueue<? extends ConferencingObjectQueue<?, ?>, ? extends ConferencingObject<?>>>() {
				@Override
				public boolean matches(
						ConferencingObjectQueue<? extends ConferencingObjectQueue<?, ?>, ? extends ConferencingObject<?>> instance) {
					// Purposes.this is the enum constant that produced the filter. A queue matches
					// only if its getPurposes() set contains that exact constant. A queue with
					// several purposes matches the filter of each of them.
					return instance.getPurposes().contains(Purposes.this);
				}
    		};
    	}
    }
	
	/** 
	 * @return the child objects of this queue of the given type
	 */
	<S extends ConferencingObject<S>> List<S> getChildren(Class<S> cls);
	
	/** 
	 * @param filters
	 *            the filters for the collection of children
	 * @return the children of this queue of the given type that match the specified filters
	 */
	<S extends ConferencingObject<S>> List<S> getChildren(Class<S> cls, Filter<? super S>... filters);
	
	/**
	 * Add a {@link ConferencingObjectQueueListener} to the queue.
	 * 
	 * @param entryL
	 *          the entry listener to add
	 */
	void addEntryListener(ConferencingObjectQueueListener<? super Q, ? super E> entryL);
	
	/**
	 * Add a {@link ChildListener} listening for entry changes
	 * 
	 * @see ConferencingObjectContainer#addChildListener(ChildListener)
	 * @param childListener
	 *            the listener to add
	 */
	void addEntryListener(ChildListener<? super Q, ? super E> childListener);
	
	/**
	 * Add a {@link PropertyChangeListener} to listen to all entries on all properties.
	 * 
	 * @param entryL
	 *            the listener to add
	 */
	void addEntryPropertyChangeListener(PropertyChangeListener entryL);
	
	/**
	 * Add a {@link PropertyChangeListener} listening for changes to property for all entries.
	 * 
	 * @param property
	 *            the property to watch
	 * @param entryL
	 *            the listener to add
	 */
	void addEntryPropertyChangeListener(String property, PropertyChangeListener entryL);
	
	/**
	 * Find an entry in the list. The method may/will access the server.
	 * 
	 * @param id
	 *          the id of the entry to lookup
	 * @return the entry
	 * @throws UnknownChildObjectException
	 *           when the entry is unknown to this queue
	 */
	E findEntry(Reference<E> id) throws UnknownChildObjectException;
	
	/**
	 * @return the entries in the queue
	 */
	List<E> getEntries();
	
	/**
	 * @param filters
	 *            the filter for the entries
	 * @return the entries in the queue that match the specified filters
	 */
	List<E> getEntries(Filter<? super E>... filters);
	
	/**
	 * @see #getEntries()
	 * @see Iterator#hasNext()
	 * @param filters
	 *            the filters for the entries
	 * @return an {@link Iterator} over the entries in the queue
	 */
	Iterator<E> iterator(Filter<? super E>... filters);
	
	/**
	 * @return the class object for the queue's entries
	 */
	Class<E> getEntryClass();
	
	/**
	 * @return the friendly name of this queue.
	 */
	String getName();
	
	/**
	 * @return true iff the queue is active
	 */
	boolean isActive();
	
	/**
	 * Lookup the entry with the id. Returns null if the entry is not currently present.
	 * 
	 * @see #findEntry(Reference)
	 * @param id
	 *            the entry with the specified id
	 * @return the entry with the id
	 */
	E lookupEntry(Reference<E> id);
		
	/**
	 * Remove the {@link ConferencingObjectQueueListener} from the queue.
	 * 
	 * @param entryL
	 *            the entry listener to remove
	 */
	void removeEntryListener(ConferencingObjectQueueListener<? super Q, ? super E> entryL);
	
	/**
	 * Remove a {@link ChildListener} to listen to entry changes
	 * 
	 * @see ConferencingObjectContainer#addChildListener(ChildListener)
	 * @param childListener
	 *            the listener to remove
	 */
	void removeEntryListener(ChildListener<? super Q, ? super E> childListener);
	
	/**
	 * @param entryL
	 *            the listener to remove
	 */
	void removeEntryPropertyChangeListener(PropertyChangeListener entryL);
	
	/**
	 * @param property
	 *            the property to remove
	 * @param entryL
	 *            the listener to remove
	 */
	void removeEntryPropertyChangeListener(String property, PropertyChangeListener entryL);
	
	/**
	 * @return the purposes of this queue
	 */
	Set<Purpose> getPurposes();

	/**
	 * Determine if the queue is empty or not.
	 * 
	 * @return <code>true</code> if the queue is empty, <code>false</code> otherwise.
	 */
	boolean isEmpty();
}

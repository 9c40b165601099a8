package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This operation modifies the details used by ACA call managers (e.g. SIP and
 * H.323 users) by applying a set of named property values.
 */
public class ModifyDetails extends AbstractOperationImpl<Set<String>, ModifyDetails>
{
	/**
	 * Validation is on by default; callers turn it off only by calling setValidating(false).
	 */
	private boolean validating = true;
	private Map<String, Object> properties = new HashMap<String, Object>();

	/**
     * Priority flag; only settable from UserConferenceImpl.
     */
    private boolean isPriority = false;


    /**
     * Package protected to enable explicit instantiation.
     */
	ModifyDetails() { }

	/**
	 * Returns the validation state of this operation.
	 */
    public boolean isValidating()
    {
        return validating;
    }

    /**
     * Sets the validating state for this operation.
     *
     * @param validating the validating state
     *
     * @throws IllegalStateException if {@link #isSubmitted()} returns true
     */
    public void setValidating(boolean validating)
    {
        checkNotSubmitted();
        this.validating = validating;
    }


    public Impact getImpact()
    {
        return Impact.ACTION;
    }

	public Verb getVerb()
	{
		return Verb.MODIFY_DETAILS;
	}


	/**
	 * Add a <i>single</i> property name/value pair to the internal list of
	 * property values to be used when applying Details properties.
	 *
	 * @param name the name of the property
	 * @param value the <em>single</em> value the property is to have
	 *
	 * @throws NullPointerException if either argument is null
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
	public synchronized void addPropertyValue(String name, Object value)
	{
	    // Submission is checked first, so a submitted operation throws IllegalStateException even
	    // when an argument is null.
	    checkNotSubmitted();
	    name.getClass(); // throw NPE as necessary
	    value.getClass(); // throw NPE as necessary
	    properties.put(name, value);
	}


	/**
	 * Clears all of the property name/value pairs from this map.
     *
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
	public synchronized void clearProperties()
	{
	    checkNotSubmitted();
	    properties.clear();
	}


	/**
	 * Returns an unmodifiable view of all the property values supplied for this operation.
	 *
	 * @return Unmodifiable map of all Details properties supplied for this operation; never {@code null}.
	 */
	public synchronized Map<String, Object> getPropertyValues()
	{
	    // A live view, not a copy: later addPropertyValue or clearProperties calls show through
	    // it, but setPropertyValues swaps in a new map and leaves older views on the old one.
	    return Collections.unmodifiableMap(properties);
	}


	/**
	 * Sets the list of Details properties for this operation.
	 *
	 * @param properties The internal list of Details properties for this operation; may not be {@code null}.
	 *
	 * @throws NullPointerException if given {@code properties} is {@code null}
	 * @throws IllegalStateException if {@link #isSubmitted()} returns true
	 */
    @Required
	public synchronized void setPropertyValues(Map<String, Object> properties)
	{
		checkNotSubmitted();
		properties.getClass(); // throw a NullpointerException, if so
		// Copied, so later changes to the caller's map do not affect this operation.
		this.properties = new HashMap<String, Object>(properties);
	}
	
	
	/**
     * Sets the priority flag, but only when called from within UserConferenceImpl;
     * otherwise the call has no effect.
     * 
     * @param priority the priority flag
     */
    public void setPriority(boolean priority)
    {
        // Scans the whole current call stack; any frame whose class name contains
        // UserConferenceImpl lets the flag change, otherwise it keeps its value.
        for (StackTraceElement stackTraceElement: Thread.currentThread().getStackTrace()) 
        {
            if (stackTraceElement != null && stackTraceElement.getClassName().contains("UserConferenceImpl"))
            {
                isPriority = priority;
                break;
            }
        }
    }
    
    /**
     * @see #setPriority(boolean)
     * 
     * @return isPriority
     */
    public boolean getPriority()
    {
            return isPriority;
    }
}

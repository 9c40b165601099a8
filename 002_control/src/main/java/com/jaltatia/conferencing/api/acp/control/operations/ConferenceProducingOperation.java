package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.State;

import java.util.Map;
import java.util.Set;

/**
 * This interface is for {@link Operation}s that result in a new {@link Conference} being created.
 */
public interface ConferenceProducingOperation<IMPL extends Operation<Conference,IMPL>> 
	extends Operation<Conference, IMPL> {

	/** 
     * @return An unmodifiable {@link Map} which maps conference properties to their values. To 
     * modify a property, use 
     * {@link ConferenceProducingOperation#setConferenceProperty(String, Object)} 
     */
	public Map<String, Object> getConferenceProperties(); 
    
    /**
     * Sets a property of the conference to be produced.
     * 
     * @param property the property key
     * @param value the value to be mapped to the property
     */
    public void setConferenceProperty(String property, Object value);
    
    /**
     * @return an unmodifiable set of the {@link State}s of the conference to be produced
     */
    public Set<State> getConferenceStates();

	/**
     * @param conferenceStates set of {@link State}s of the conference to be produced
     */
    public void setConferenceStates(Set<State> conferenceStates); 
}

/*
 * Gathers what is needed to create a conference, whose result is the new Conference: a name, end
 * points, numbers to dial, a property map and a set of states. Each mutator calls
 * checkNotSubmitted before changing a field, so the parameters are fixed once submitted. Getters
 * hand out copies or unmodifiable snapshots, so callers change the pending request only through
 * the setters.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.Conference;
import com.jaltatia.conferencing.api.acp.control.EndPoint;
import com.jaltatia.conferencing.api.acp.control.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The operation Verb 'create', which produces a new {@link Conference}.
 */
public final class Create extends AbstractOperationImpl<Conference, Create>
        implements ConferenceProducingOperation<Create>{
    
    private String conferenceName = "";
    private final List<EndPoint> endPointList = new ArrayList<EndPoint>();
    private final List<String> numbersToDial = new ArrayList<String>();
    private final Map<String, Object> confParameters = new HashMap<String, Object>();
    /**
     * Not final, because setConferenceStates replaces it with a copy of the caller's set instead
     * of filling it.
     */
    private Set<State> confStates = new HashSet<State>(); 
    
    Create() {}
    
    public String getConferenceName() {
        return conferenceName;
    }
    
    /**
     * @param conferenceName the name of the conference to be created
     */
    @Required public void setConferenceName(String conferenceName) {
        checkNotSubmitted();
        this.conferenceName = conferenceName;
    }
    
    public EndPoint[] getEndPointList() {
        return endPointList.toArray(new EndPoint[endPointList.size()]);
    }
    
    public void setEndPointList(EndPoint[] endPoints) {
        checkNotSubmitted();
        // Appends rather than replaces: after setEndPointList with two end points and then
        // addToEndPointList with one more, the list holds three.
        endPointList.addAll(Arrays.asList(endPoints));
    }
    
    public void setEndPointlist(List<EndPoint> endPoints) {
        checkNotSubmitted();
        endPointList.addAll(endPoints);
    }
    
    public void addToEndPointList(EndPoint endPoint) {
        checkNotSubmitted();
        endPointList.add(endPoint);
    }
    
    public String[] getNumbersToDial() {
        return numbersToDial.toArray(new String[numbersToDial.size()]);
    }
    
    public void setNumbersToDial(String[] numbersToDial) {
        checkNotSubmitted();
        // Also appends to any numbers already given, the same as the List overload and
        // addNumberToDial.
        this.numbersToDial.addAll(Arrays.asList(numbersToDial));
    }
    
    public void setNumbersToDial(List<String> numbersToDial) {
        checkNotSubmitted();
        this.numbersToDial.addAll(numbersToDial);
    }
    
    public void addNumberToDial(String numberToDial) {
        checkNotSubmitted();
        numbersToDial.add(numberToDial);
    }
    
    public Map<String,Object> getConferenceProperties() {
    	// Copies the map before wrapping it, so the returned view stays fixed when later
    	// setConferenceProperty calls add or overwrite keys.
    	return Collections.unmodifiableMap(new HashMap<String,Object>(confParameters));
    }
    
    public void setConferenceProperty(String property, Object value) {
    	checkNotSubmitted();
    	// A repeated key overwrites the earlier value, as HashMap.put does.
    	confParameters.put(property, value);
    }
    
    public Set<State> getConferenceStates() {
    	return Collections.unmodifiableSet(new HashSet<State>(confStates));
    }
    
    public void setConferenceStates(Set<State> states) {
    	checkNotSubmitted();
    	confStates = new HashSet<State>(states);
    }
    
    
    public Impact getImpact() {
        return Impact.ACTION;
    }
    
    public Verb getVerb() {
        return Verb.CREATE;
    }
}

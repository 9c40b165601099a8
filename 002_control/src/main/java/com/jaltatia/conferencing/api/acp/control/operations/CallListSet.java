/*
 * Collects the parameters for writing a call list: the target URI, a security code and the entries
 * to store, with a String result. Every mutator calls checkNotSubmitted first, so the parameters
 * are frozen once the operation is submitted and later changes throw IllegalStateException.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.CallListContents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The operation Verb 'call list set'. Its result is a {@link String}.
 */


public class CallListSet extends AbstractOperationImpl<String, CallListSet> {
    
    private String callListURI = "";
    private String securityCode = "";
    /**
     * Final list that the addToCallListContents overloads append to; entries are never removed, so
     * repeated calls accumulate.
     */
    private final List<CallListContents> callListContents = new ArrayList<CallListContents>();
    
    CallListSet() {}
    
    public String getCallListURI() {
        return callListURI;
    }

    /**
     * @param callListURI See {@link CallListGet#setCallListURI(String)}
     */
    @ValuesDerivedFrom(Verb.CALL_LISTS_GET) 
    public void setCallListURI(String callListURI) {
        checkNotSubmitted();
        this.callListURI = callListURI;
    }
    
    /**
     * @return the security code
     * @deprecated use {@link #getSecurityCode()} instead
     */
    @Deprecated
    public String getUserCode() {
        // The deprecated aliases only delegate, so they share the submitted check and the security
        // code field with the current accessors.
        return getSecurityCode();
    }

    /**
     * @deprecated use {@link #setSecurityCode(String)} instead
     * @see #getUserCode()
     */
    @Deprecated
    public void setUserCode(String securityCode) {
        setSecurityCode(securityCode);
    }
    
    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        checkNotSubmitted();
        this.securityCode = securityCode;
    }
    
    public CallListContents[] getCallListContents() {
        // Returns a fresh array, so changing it does not alter the stored list; an empty list
        // gives an empty array.
        return callListContents.toArray(new CallListContents[callListContents.size()]);
    }
    
    public void addToCallListContents(CallListContents[] callListContents) {
        checkNotSubmitted();
        // Arrays.asList wraps the array and addAll copies its elements in order, so adding an
        // array of two entries to one existing entry leaves three.
        this.callListContents.addAll(Arrays.asList(callListContents));
    }
    
    public void addToCallListContents(List<CallListContents> callListContents) {
        checkNotSubmitted();
        this.callListContents.addAll(callListContents);
    }
    
    public void addToCallListContents(CallListContents callDetails) {
        checkNotSubmitted();
        callListContents.add(callDetails);
    }
    
    public Impact getImpact() {
        return Impact.ACTION;
    }
    
    public Verb getVerb() {
        return Verb.CALL_LIST_SET;
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("CallListSet");
        buf.append('[');
        buf.append("callListURI = "); buf.append('\''); buf.append(callListURI); buf.append('\''); buf.append(", ");
        buf.append("securityCode = "); buf.append('\''); buf.append(securityCode); buf.append('\''); buf.append(", ");
        buf.append("callListContents = "); buf.append(callListContents);
        buf.append(']');
        return buf.toString();
    }
}

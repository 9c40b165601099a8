package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.CallListContents;
import com.jaltatia.conferencing.api.acp.control.MediaResourcePool;
import com.jaltatia.conferencing.api.acp.control.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This operation attempts to place calls to all entries on the provided
 * Call List.
 * <p>

 * The result of the operation indicates whether or not any calls are
 * being placed.
 *
 * @see CallListContents
 * @see CallListsGet
 *
 */
public class MakeCallsFromList
extends AbstractOperationImpl<Boolean, MakeCallsFromList>
{

	/**
	 * The security code and call list URI start as empty strings, not null, so their getters
	 * return "" when unset.
	 */
	private String securityCode="";
	private Message annunciatorURIToPlay;       //file to play upon answer
	private MediaResourcePool mediaResourcePool;
	private String callListURI="";
	/**
	 * Final, and it only grows: the addToManualDialList overloads append, nothing here removes
	 * entries, and duplicates are kept.
	 */
	private final List<CallListContents> adhocCallList = new ArrayList<CallListContents>();


	/**
	 * Package protected to enable explicit instantiation.
	 */
    MakeCallsFromList() { }


    public Message getAnnunciatorURIToPlay()
    {
        return annunciatorURIToPlay;
    }

    @Required
    public void setAnnunciatorURIToPlay(final Message annunciatorURIToPlay)
    {
		checkNotSubmitted();
        this.annunciatorURIToPlay = annunciatorURIToPlay;
    }

    /**
     * @deprecated {@link #getSecurityCode()}
     */
    @Deprecated
    public String getUserCode()
    {
        // Deprecated alias; it delegates so both names read the same field.
        return getSecurityCode();
    }

    public String getSecurityCode()
    {
        return securityCode;
    }


    /**
     * @deprecated {@link #setSecurityCode(String)}
     */
    @Deprecated
    public void setUserCode(final String securityCode)
    {
        // Delegates so the submission check in setSecurityCode also applies to this alias.
        setSecurityCode(securityCode);
    }


    public void setSecurityCode(final String securityCode)
    {
		checkNotSubmitted();
		this.securityCode = securityCode;
    }


    public MediaResourcePool getMediaResourcePool()
    {
        return mediaResourcePool;
    }

    @Required
    public void setMediaResourcePool(MediaResourcePool mediaResourcePool)
    {
		checkNotSubmitted();
		this.mediaResourcePool = mediaResourcePool;
    }


    /**
     * Returns the URI for the Call List.
     *
     * @see CallListsGet
     *
     */
    public String getCallListURI()
    {
        return callListURI;
    }


    /**
     * Sets the URI for the Call List.
     *
     * @see CallListsGet
     *
     */

    @ValuesDerivedFrom(Verb.CALL_LISTS_GET)
    public void setCallListURI(final String callListURI)
    {
		checkNotSubmitted();
        this.callListURI = callListURI;
    }


    /**
     * Returns the Ad-hoc call list entries. The MakeCallsFromList uses
     * these call list entries to place outbound calls.
     *
     * @see CallListContents
     *
     */
    public CallListContents[] getAdhocCallList() {
        // Returns a new array on each call, so changing it does not alter the stored list.
        return adhocCallList.toArray( new CallListContents[ adhocCallList.size() ] );
    }


    /**
     * Adds Ad-Hoc call details to the list of call details.
     * The MakeCallsFromList uses these call details to place outbound calls.
     *
     * @param adhocCallArray an array of call details
     *
     * @see CallListContents
     *
     */
    public void addToManualDialList(CallListContents[] adhocCallArray) {
		checkNotSubmitted();
        // Entries are appended in array order; a null array throws NullPointerException from
        // Arrays.asList.
        adhocCallList.addAll(Arrays.asList(adhocCallArray));
    }


    /**
     * Adds Ad-Hoc call details to the list of call details.
     * The MakeCallsFromList uses these call details to place outbound calls.
     *
     * @param adhocCallList a list of call details
     *
     * @see CallListContents
     *
     */
    public void addToManualDialList(List<CallListContents> adhocCallList) {
		checkNotSubmitted();
        // Copies the element references into this list; the caller's list itself is not kept.
        this.adhocCallList.addAll(adhocCallList);
    }


    /**
     * Adds an Ad-Hoc call detail to the list of call details.
     * The MakeCallsFromList uses these call details to place outbound calls.
     *
     * @param callDetails a single adhoc call details
     *
     * @see CallListContents
     *
     */
    public void addToManualDialList(CallListContents callDetails) {
		checkNotSubmitted();
        adhocCallList.add(callDetails);
    }


    public Impact getImpact()
    {
        return Impact.ACTION;
    }


    public Verb getVerb()
    {
        return Verb.MAKE_CALLS_FROM_LIST;
    }


    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer("MakeCallsFromList");
        buf.append('[');
        buf.append("securityCode = ");
	    buf.append('\'');
        buf.append(securityCode);
	    buf.append('\'');
        buf.append(", ");
        buf.append("annunciatorURIToPlay = ");
        buf.append(annunciatorURIToPlay);
        buf.append(", ");
        buf.append("mediaResourcePool = ");
        buf.append(mediaResourcePool);
        buf.append(", ");
        buf.append("callListURI = ");
	    buf.append('\'');
        buf.append(callListURI);
	    buf.append('\'');
        buf.append(", ");
        buf.append("adhocCallList = ");
        // Uses the list's own toString, printing the entries in insertion order.
        buf.append(adhocCallList);
        buf.append(']');
		return buf.toString();
    }

}

/*
 * Holds one immutable row of the call branding table, built by ACPCallBrandingTable from a call
 * flow mapping rule and read through the CallBrandingTableEntry getters. The constructor turns a
 * null matching expression, function code, line name or company name into the empty string. The
 * reservation group name is stored as given and may be null. Equality is Object identity, since
 * equals and hashCode are not overridden.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import com.spectel.bcapi.CallBrandingTableEntry;

public class ACPCallBrandingTableEntry implements CallBrandingTableEntry {
	/**
	 * Rule priority; ACPCallBrandingTable picks the matching entry with the lowest value.
	 */
	private final int callBrandingReference;
    /**
     * When built by ACPCallBrandingTable this is sixteen right-aligned digit and ? characters; an
     * all-? value is the catch-all for an empty or too short DNIS.
     */
    private final String dnisMatchingExpression;
    private final String callFlowFunctionCode;
    private final String lineName; 
    private final String lineCompanyName;
    private final int annunciatorNumberForGreeting;
    /**
     * Zero-based index of the rule's message set among the connection's message sets, or 1 when
     * none matched.
     */
    private final int promptSetNumber;
    private final int reservationGroupNumber;
    private final String reservationGroupName;

    private final boolean isUsingConferencePromptSetWhenInConference;
    
    /**
     * A rule table entry from configuration
     */
    public ACPCallBrandingTableEntry(int callBrandingReference,
            String dnisMatchingExpression, String callFlowFunctionCode,
            String lineName, String lineCompanyName,
            int annunciatorNumberForGreeting, int promptSetNumber,
            int reservationGroupNumber, String reservationGroupName,
            boolean isUsingConferencePromptSetWhenInConference) {
        super();
        this.callBrandingReference = callBrandingReference;
        this.dnisMatchingExpression = dnisMatchingExpression == null ? "" : dnisMatchingExpression;
        this.callFlowFunctionCode = callFlowFunctionCode == null ? "" : callFlowFunctionCode;
        this.lineName = lineName == null ? "" : lineName;
        this.lineCompanyName = lineCompanyName == null ? "" : lineCompanyName;
        this.annunciatorNumberForGreeting = annunciatorNumberForGreeting;
        this.promptSetNumber = promptSetNumber;
        this.reservationGroupNumber = reservationGroupNumber;
        this.reservationGroupName = reservationGroupName;
        this.isUsingConferencePromptSetWhenInConference = isUsingConferencePromptSetWhenInConference;
    }
    
    public int getCallBrandingReference() {
        return callBrandingReference;
    }

    @Override
    public String getDnisMatchingExpression() {
        return dnisMatchingExpression;
    }

    @Override
    public String getCallFlowFunctionCode() {
        return callFlowFunctionCode;
    }

    @Override
    public String getLineName() {
        return lineName;
    }

    @Override
    public String getLineCompanyName() {
        return lineCompanyName;
    }

    @Override
    public int getAnnunciatorNumberForGreeting() {
        return annunciatorNumberForGreeting;
    }

    @Override
    public int getPromptSet() {
        return promptSetNumber;
    }

    @Override
    public int getReservationGroup() {
        return reservationGroupNumber;
    }

    @Override
    public String getReservationGroupName() {
        return reservationGroupName;
    }

    @Override
    public boolean isUsingConferencePromptSetWhenInConference() {
        return isUsingConferencePromptSetWhenInConference;
    }
}

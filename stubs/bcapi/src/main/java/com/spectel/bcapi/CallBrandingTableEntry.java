// Stand-in for the outside bridge API's com.spectel.bcapi.CallBrandingTableEntry, written from how 003 implements and calls it.
package com.spectel.bcapi;

public interface CallBrandingTableEntry {

    int getCallBrandingReference();

    String getDnisMatchingExpression();

    String getCallFlowFunctionCode();

    String getLineName();

    String getLineCompanyName();

    int getAnnunciatorNumberForGreeting();

    int getPromptSet();

    int getReservationGroup();

    String getReservationGroupName();

    boolean isUsingConferencePromptSetWhenInConference();
}

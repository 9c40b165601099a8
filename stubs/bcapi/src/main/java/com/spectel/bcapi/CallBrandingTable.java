// Stand-in for the outside bridge API's com.spectel.bcapi.CallBrandingTable, written from how 003 implements it.
package com.spectel.bcapi;

import java.util.Iterator;

public interface CallBrandingTable {

    int getMatchingDigits();

    int getReservationGroupFromDNIS(String dnis) throws BridgeException;

    boolean isMatchingShort();

    Iterator iterator();
}

/*
 * Carries one bridge event's parameter table and the phone number it concerns; an empty number is
 * stored as "no number", so it never equals an empty-string phone filter, while null stays null.
 */
package com.jaltatia.conferencing.bcapi.impl.acpi;

import java.util.Hashtable;

public class ACPEvent {
    private final Hashtable eventParameters;
    private final String phoneNumber;
    
    ACPEvent(Hashtable eventParameters, String phoneNumber) {
        this.eventParameters = eventParameters;
        if (phoneNumber != null &&  phoneNumber.equals("")) {
            this.phoneNumber = "no number";
        } else {
            this.phoneNumber = phoneNumber;
        }
    }
    
    public Hashtable getParameters() {
        return eventParameters; 
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
}

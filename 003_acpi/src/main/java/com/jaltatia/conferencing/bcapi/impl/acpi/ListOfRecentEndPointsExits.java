package com.jaltatia.conferencing.bcapi.impl.acpi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An insertion-ordered map that holds at most the 100 most recently inserted entries.
 */
public class ListOfRecentEndPointsExits<Reference, ACPParticipant> extends LinkedHashMap<Reference, ACPParticipant> {
    private static final int MAX_ENTRIES = 100;

    public ListOfRecentEndPointsExits() {
        super();
    }
    
    /**
     * Drops the eldest entry once the map holds more than MAX_ENTRIES entries.
     */
    @Override
    public boolean removeEldestEntry(Map.Entry<Reference, ACPParticipant> eldest) {
        // Checked after each insertion, so putting the 101st entry drops the oldest.
        return size() > MAX_ENTRIES;
    }
}

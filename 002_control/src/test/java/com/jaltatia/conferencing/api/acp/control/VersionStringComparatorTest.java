/*
 * Checks VersionStringComparator's part-by-part numeric order, padding of short versions with
 * zeros, and its ordering of null.
 */
package com.jaltatia.conferencing.api.acp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionStringComparatorTest {

    private final VersionStringComparator comparator = new VersionStringComparator();

    @Test
    public void partsCompareAsNumbersAndMissingPartsAsZero() {
        // The parts are compared as numbers, so 9 < 10; compared as text, "10" would sort before
        // "9".
        assertTrue(comparator.compare("5.1.9", "5.1.10") < 0);
        // The result is decided at the second part, where 2 > 1, so the longer tail of the other
        // version is never read.
        assertTrue(comparator.compare("5.2", "5.1.1.3.0") > 0);
        assertEquals(0, comparator.compare("5.1.1.3", "5.1.1.3.0"));
    }

    @Test
    public void aMissingVersionIsLowerThanAnyOther() {
        assertTrue(comparator.compare(null, "0") < 0);
        assertTrue(comparator.compare("5.1.1.3.0", null) > 0);
        assertEquals(0, comparator.compare(null, null));
    }
}

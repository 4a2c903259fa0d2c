/*
 * Checks two StringUtils helpers. isTypeMatch compares a wanted device type with one read from the
 * platform, and parseInt turns text into an int with 0 as its answer for anything it cannot parse.
 */
package com.vivo.musicwidgetmix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    /** DeviceInfoUtils matches the platform's device type against "phone", "tablet", "foldable". */
    @Test
    public void typeMatchIgnoresCaseAndSpacesAroundTheDeviceType() {
        assertTrue(StringUtils.isTypeMatch("foldable", "foldable"));
        // Only the second argument has a capital and a trailing space here, and it still matches.
        assertTrue(StringUtils.isTypeMatch("foldable", "Foldable "));
        assertFalse(StringUtils.isTypeMatch("foldable", "phone"));
        assertFalse(StringUtils.isTypeMatch("tablet", null));
        assertFalse(StringUtils.isTypeMatch(null, "tablet"));
        // A null on either side or an empty type never matches.
        assertFalse(StringUtils.isTypeMatch("phone", ""));
    }

    @Test
    public void parseIntGivesZeroForWhatIsNotAnInt() {
        assertEquals(42, StringUtils.parseInt("42"));
        // Spaces around the number are dropped before parsing.
        assertEquals(-7, StringUtils.parseInt(" -7 "));
        assertEquals(0, StringUtils.parseInt(null));
        assertEquals(0, StringUtils.parseInt(""));
        assertEquals(0, StringUtils.parseInt("4a"));
        // 2147483648 is one more than Integer.MAX_VALUE, so it overflows and gives 0, while
        // 2147483647 on the next line still parses.
        assertEquals(0, StringUtils.parseInt("2147483648"));
        assertEquals(Integer.MAX_VALUE, StringUtils.parseInt("2147483647"));
    }
}

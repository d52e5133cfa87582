/*
 * Pins DisplayFormatter's strings with worked inputs; 125,999 gives 02:05, so leftover fractions
 * are cut, not rounded.
 */
package com.melbevan.performance.android.experience.util;

import static org.junit.Assert.assertEquals;

import app.telemetry.GearEnum;

import org.junit.Test;

public class DisplayFormatterTest {

    @Test
    public void timesInTheirUnits() {
        assertEquals("4.321", DisplayFormatter.formatTimestamp(4321));
        assertEquals("01:05.250", DisplayFormatter.formatElapsedTime(65_250_999L));
        assertEquals("-00:01.500", DisplayFormatter.formatLapTime(-1500, true));
        assertEquals("1:01:01", DisplayFormatter.formatDuration(3_661_000L));
        assertEquals("02:05", DisplayFormatter.formatDuration(125_999L));
    }

    @Test
    public void speedsAndDistancesInTheUnitAsked() {
        // 1000 is 100.0 km/h held in tenths, as the next line shows, and true asks for miles per
        // hour: 100 / 1.609344 is 62.14, which shows as 62.1.
        assertEquals("62.1", DisplayFormatter.formatSpeedTenths(1000, true));
        assertEquals("100.0 km/h", DisplayFormatter.formatSpeedKmh(1000));
        assertEquals("1.00 mi", DisplayFormatter.formatDistanceMiles(1609.344f));
        assertEquals("R", DisplayFormatter.getGearLabel(GearEnum.GEAR_REVERSE));
        assertEquals("3", DisplayFormatter.getGearLabel(GearEnum.GEAR_3));
    }
}

package com.dalvotix.king.karaoke.silat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.DurationFormatter;

public class DurationFormatterTest {

    @Test
    public void formatsMinutesSecondsHoursAndMissingParts() {
        DurationFormatter formatter = new DurationFormatter();
        assertEquals("4:13", formatter.format("PT4M13S"));
        assertEquals("1:02:03", formatter.format("PT1H2M3S"));
        assertEquals("0:45", formatter.format("PT45S"));
        assertEquals("4:00", formatter.format("PT4M"));
        assertEquals("1:00:05", formatter.format("PT1H5S"));
    }
}

/*
 * Checks DateFormatter's relative times, each built by ago from a number of seconds before now. It
 * also checks conversion between day, month and year numbers and text such as '03 Apr, 2020'.
 */
package com.pelneto.laata;

import com.pelneto.laata.utils.DateFormatter;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateFormatterTest extends AppTestBase {

    private static String ago(long seconds) {
        // Subtracts seconds × 1000 from the current time, so ago(90) is 90,000 ms before the call.
        return DateFormatter.getTimeAgo(System.currentTimeMillis() - seconds * 1000);
    }

    @Test
    public void timeAgoPicksTheSmallestUnitThatFits() {
        long minute = 60, hour = 3600, day = 86400;
        // 60 s is still 'just now' but 90 s is one minute; likewise, 61 min 40 s is one hour and
        // 30 hours is 'yesterday'.
        assertEquals("just now", ago(60));
        assertEquals("1 min ago", ago(90));
        assertEquals("10 mins ago", ago(10 * minute));
        assertEquals("1 hour ago", ago(61 * minute + 40));
        assertEquals("5 hours ago", ago(5 * hour));
        assertEquals("yesterday", ago(30 * hour));
        assertEquals("3 days ago", ago(3 * day));
        // Counts within a unit round down: 20 days is '2 weeks', not three, and 100 days is '3
        // months'.
        assertEquals("1 week ago", ago(8 * day));
        assertEquals("2 weeks ago", ago(20 * day));
        assertEquals("1 month ago", ago(40 * day));
        assertEquals("3 months ago", ago(100 * day));
        assertEquals("1 year ago", ago(400 * day));
        assertEquals("2 years ago", ago(800 * day));
    }

    @Test
    public void datesConvertBothWays() {
        assertEquals("03 Apr, 2020", DateFormatter.getDate(3, 4, 2020));
        // A year of 0 gives null, and text that does not parse gives {0, 0, 0}.
        assertNull(DateFormatter.getDate(3, 4, 0));
        assertArrayEquals(new int[]{3, 4, 2020}, DateFormatter.getDate("03 Apr, 2020"));
        assertArrayEquals(new int[]{0, 0, 0}, DateFormatter.getDate("not a date"));
    }
}

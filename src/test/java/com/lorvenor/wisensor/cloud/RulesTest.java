/*
 * Plain JUnit tests that pin down the helper rules: MAC syntax, lenient int parsing, calendar-day
 * comparison and shifts, an event's time and name text, and MD5 output.
 */
package com.lorvenor.wisensor.cloud;

import com.lorvenor.wisensor.cloud.bean.EventBean;
import com.lorvenor.wisensor.cloud.utils.DateUtils;
import com.lorvenor.wisensor.cloud.utils.MACUtils;
import com.lorvenor.wisensor.cloud.utils.MD5Utils;
import com.lorvenor.wisensor.cloud.utils.StringUtils;
import com.lorvenor.wisensor.protocol.WiSensorType;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on, with no Android host. */
public class RulesTest {

    @Test
    public void macCheckTakesSixHexPairsWithOneSeparator() {
        // Accepted: six hex pairs joined throughout by either '-' or ':', in either letter case.
        // Rejected: mixed separators, five pairs, a non-hex digit, no separators at all, and null.
        assertTrue(MACUtils.isAvailable("5C-CF-7F-00-00-01"));
        assertTrue(MACUtils.isAvailable("5c:cf:7f:00:00:01"));
        assertFalse(MACUtils.isAvailable("5C-CF-7F:00:00:01"));
        assertFalse(MACUtils.isAvailable("5C-CF-7F-00-00"));
        assertFalse(MACUtils.isAvailable("5C-CF-7F-00-00-0G"));
        assertFalse(MACUtils.isAvailable("5CCF7F000001"));
        assertFalse(MACUtils.isAvailable(null));
    }

    @Test
    public void toIntFallsBackOnTextThatIsNoNumber() {
        // toInt returns the given fallback for empty, partly numeric or null text. isEmptyOrNull
        // treats a single space as non-empty, so it does not trim.
        assertEquals(8089, StringUtils.toInt("8089", 1));
        assertEquals(-1, StringUtils.toInt("", -1));
        assertEquals(-1, StringUtils.toInt("80a", -1));
        assertEquals(-1, StringUtils.toInt(null, -1));
        assertTrue(StringUtils.isEmptyOrNull(""));
        assertFalse(StringUtils.isEmptyOrNull(" "));
    }

    @Test
    public void sameDayAndEventTimeDescriptions() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // isSameDay compares calendar days, not a 24-hour window. So 23:59 and 00:00 the next day
        // differ, and the same date in another year differs too.
        assertTrue(DateUtils.isSameDay(format.parse("2026-03-01 00:00"), format.parse("2026-03-01 23:59")));
        assertFalse(DateUtils.isSameDay(format.parse("2026-03-01 23:59"), format.parse("2026-03-02 00:00")));
        assertFalse(DateUtils.isSameDay(format.parse("2025-03-01 12:00"), format.parse("2026-03-01 12:00")));
        // addHour(-24) and addDay(-1) may differ by up to an hour, since each reads the clock on
        // its own call and a calendar day need not be 24 hours long.
        assertTrue(Math.abs(DateUtils.addHour(-24).getTime() - DateUtils.addDay(-1).getTime()) < 3600 * 1000);

        Date now = new Date();
        EventBean today = new EventBean("机房", "5C-CF-7F-00-00-01", 1, WiSensorType.Wi_SHT10, "alarm", now);
        // Events from today show HH:mm. The 2025-03-01 event shows only MM-dd, here "03-01".
        assertEquals(new SimpleDateFormat("HH:mm").format(now), today.getDateOrTimeDesc());
        EventBean older = new EventBean("", "5C-CF-7F-00-00-01", 2, WiSensorType.Wi_SHT10, "offline", format.parse("2025-03-01 12:00"));
        assertEquals("03-01", older.getDateOrTimeDesc());
        // With an empty location the name falls back to the MAC in parentheses, and the type
        // "offline" maps to the offline alarm description.
        assertEquals("(5C-CF-7F-00-00-01)", older.getName());
        assertEquals("设备下线告警", older.getAlarmDesc());
    }

    @Test
    public void md5IsLowercaseHex() {
        // The standard MD5 of "abc", written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"));
    }
}

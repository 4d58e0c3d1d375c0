/*
 * Tests DateUtil's formatting and parsing, its month helpers, and the minutes:seconds text it
 * gives for a millisecond count.
 */
package com.soldavex.app.myidchannel2.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 13. */
class DateUtilTest {
    private val format = "yyyy-MM-dd HH:mm:ss"
    private fun date(text: String) = DateUtil.ConvertToDate(format, text)!!
    private fun text(date: java.util.Date) = DateUtil.getDateString(format, date)

    @Test
    fun formatAndParse() {
        assertEquals("2026-02-10 08:30:00", text(date("2026-02-10 08:30:00")))
        assertEquals("10/02/2026", DateUtil.getDateString("dd/MM/yyyy", date("2026-02-10 08:30:00").time))
        // Unparsable text gives null instead of throwing.
        assertNull(DateUtil.ConvertToDate(format, "not a date"))
    }

    @Test
    fun monthStartEndAndDays() {
        val day = date("2026-02-10 08:30:00")
        // Month start and end keep the time of day; only getDateEndTime moves it, to the last
        // second of the day.
        assertEquals("2026-02-01 08:30:00", text(DateUtil.getMonthStart(day)))
        assertEquals("2026-02-28 08:30:00", text(DateUtil.getMonthEnd(day)))
        val days = DateUtil.getMonthDays(day)
        assertEquals(28, days.size)
        assertEquals("2026-02-28 08:30:00", text(days.last()))
        assertEquals("2026-03-01 08:30:00", text(DateUtil.getNextDate(days.last())))
        assertEquals("2026-02-10 23:59:59", text(DateUtil.getDateEndTime(day)))
    }

    @Test
    fun long2StringIsMinutesAndSeconds() {
        // 65000 ms is one minute five seconds, giving 01:05; 750000 ms is 12 minutes 30 seconds.
        assertEquals("01:05", DateUtil.long2String(65000))
        assertEquals("12:30", DateUtil.long2String(750000))
    }
}

/*
 * Formats and parses dates through one SimpleDateFormat cached per pattern, and computes calendar
 * boundaries: the first and last day of a month, the next day and the last second of a day.
 * getMonthDays builds on getMonthStart, getMonthEnd and getNextDate, and each of these keeps the
 * input's time of day. long2String turns a millisecond duration into mm:ss text.
 */
package com.soldavex.app.myidchannel2.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {
    // 保存SimpleDateFormat对象，使不用每次都生成新对象，减少GC
    private val mSDateFormatMap = HashMap<String, SimpleDateFormat>()

    fun getCurrentDateString(format: String): String {
        return getDateString(format, System.currentTimeMillis())
    }

    fun getDateString(format: String, date: Date): String {
        return getDateString(format, date.time)
    }

    /**
     * A formatter is created once per pattern and stored in the shared map, which ConvertToDate
     * also reads and fills.
     */
    fun getDateString(format: String, timespan: Long): String {
        val sDateFormat: SimpleDateFormat?
        if (!mSDateFormatMap.containsKey(format)) {
            sDateFormat = SimpleDateFormat(format)
            mSDateFormatMap[format] = sDateFormat
        } else {
            sDateFormat = mSDateFormatMap[format]
        }
        return sDateFormat!!.format(Date(timespan))
    }


    fun ConvertToDate(format: String, dateStr: String): Date? {
        var date: Date? = null
        val sDateFormat: SimpleDateFormat?
        if (!mSDateFormatMap.containsKey(format)) {
            sDateFormat = SimpleDateFormat(format)
            mSDateFormatMap[format] = sDateFormat
        } else {
            sDateFormat = mSDateFormatMap[format]
        }
        // On a ParseException the stack trace is printed and null is returned.
        try {
            date = sDateFormat!!.parse(dateStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }

    fun getMonthStart(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        val days = cal.get(Calendar.DATE)
        // Moves back by day-of-month minus one: on the 15th of March it adds -14, giving March 1
        // at the same time of day.
        cal.add(Calendar.DATE, 1 - days)
        return cal.time
    }

    fun getMonthEnd(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        // Adding a month and then subtracting the new day-of-month lands on the last day of the
        // original month. March 15 becomes April 15, and minus 15 gives March 31. January 31 is
        // clamped to February 28 in a non-leap year, and minus 28 gives January 31.
        cal.add(Calendar.MONTH, 1)
        val days = cal.get(Calendar.DATE)
        cal.add(Calendar.DATE, -days)
        return cal.time
    }

    fun getNextDate(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DATE, 1)
        return cal.time
    }

    fun getDateEndTime(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        // For 14:20:05 this adds 9 hours, then 39 minutes, then 54 seconds, giving 23:59:59.
        // Milliseconds are left unchanged.
        cal.add(Calendar.HOUR, 23 - cal.get(Calendar.HOUR_OF_DAY))
        cal.add(Calendar.MINUTE, 59 - cal.get(Calendar.MINUTE))
        cal.add(Calendar.SECOND, 59 - cal.get(Calendar.SECOND))
        return cal.time
    }

    fun getMonthDays(date: Date): List<Date> {
        val ret = ArrayList<Date>()
        var start = getMonthStart(date)
        val end = getMonthEnd(date)
        ret.add(start)
        // Because start and end share the same time of day, the loop stops once it reaches end and
        // includes it, so March yields 31 dates.
        while (start.before(end)) {
            start = getNextDate(start)
            ret.add(start)
        }
        return ret
    }

    fun long2String(time: Long): String {
        // The input is milliseconds, and minutes are not capped at 59. For example, 125000 gives
        // 125 seconds, which is 2 minutes and 5 seconds, shown as "02:05".
        val sec = time.toInt() / 1000
        val min = sec / 60
        val second = sec % 60
        return if (min < 10) {
            if (second < 10) "0$min:0$second" else "0$min:$second"
        } else {
            if (second < 10) "$min:0$second" else "$min:$second"
        }
    }
}

package abs.la.util;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date and time helpers. Timestamps are milliseconds since the epoch; calendar days are those of
 * the device's time zone.
 */
public final class Utils {

    private Utils() {
    }

    public static long fromDateToLong(Date date) {
        return date.getTime();
    }

    public static Date getSysDate() {
        return new Date();
    }

    public static Timestamp getTs() {
        return new Timestamp(getTsLong());
    }

    public static long getTsLong() {
        return System.currentTimeMillis();
    }

    public static long getTodayAtMidnightTimestamp() {
        return getDateAtMidnightTimestamp(getTsLong());
    }

    /**
     * The start of the calendar day that holds the given timestamp.
     */
    public static long getDateAtMidnightTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isDateToday(long timestamp) {
        return isDateTheSelectedDate(timestamp, getTsLong());
    }

    /**
     * True when both timestamps fall on the same calendar day.
     */
    public static boolean isDateTheSelectedDate(long timestamp, long selectedDate) {
        return getDateAtMidnightTimestamp(timestamp) == getDateAtMidnightTimestamp(selectedDate);
    }

    /**
     * Compares the calendar days only: -1 when the first day is earlier, 0 on the same day, 1 when
     * it is later.
     */
    public static int compareSQLDates(java.sql.Date first, java.sql.Date second) {
        return Long.compare(getDateAtMidnightTimestamp(first.getTime()), getDateAtMidnightTimestamp(second.getTime()));
    }

    public static java.sql.Date fromTimestampToDate(Timestamp timestamp) {
        return new java.sql.Date(timestamp.getTime());
    }

    public static Timestamp fromLongToTimestamp(long timestamp) {
        return new Timestamp(timestamp);
    }

    /**
     * Compares the times of day only, whatever the days.
     */
    public static boolean isTimeLowerThanTime(Timestamp first, Timestamp second) {
        return timeOfDay(first.getTime()) < timeOfDay(second.getTime());
    }

    private static long timeOfDay(long timestamp) {
        return timestamp - getDateAtMidnightTimestamp(timestamp);
    }

    /**
     * Monday 1 to Sunday 7.
     */
    public static int getDayOfWeekNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /**
     * The ids joined by commas, for an SQL "in (...)" list.
     */
    public static String getInStatementForList(List<Long> ids) {
        return TextUtils.join(",", ids);
    }
}

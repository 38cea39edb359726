package cn.syvatec.leas.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Months are 1-12, weeks run from Monday to Sunday, a day runs from
 * 00:00:00.000 to 23:59:59.999.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getYear(Date date) {
        return toCalendar(date).get(Calendar.YEAR);
    }

    public static int getMOnth(Date date) {
        return toCalendar(date).get(Calendar.MONTH) + 1;
    }

    /**
     * Start of the day of the date; null for null.
     */
    public static Date getMor(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = toCalendar(date);
        startOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * Last instant of the day of the date; null for null.
     */
    public static Date getNig(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = toCalendar(date);
        endOfDay(calendar);
        return calendar.getTime();
    }

    public static Date getCurrentMor() {
        return getMor(new Date());
    }

    public static Date getCurrentNig() {
        return getNig(new Date());
    }

    public static Date getYesterday() {
        return addDays(new Date(), -1);
    }

    /**
     * The same time seven days on, i.e. a day of next week.
     */
    public static Date getNextWeek() {
        return addDays(new Date(), 7);
    }

    public static Date getFirstDayofWeek() {
        return getFirstDayofWeek(new Date());
    }

    public static Date getLastDayofWeek() {
        return getLastDayofWeek(new Date());
    }

    /**
     * Monday 00:00 of the week holding the date.
     */
    public static Date getFirstDayofWeek(Date date) {
        Calendar calendar = toCalendar(date);
        // Calendar counts Sunday as 1 and Monday as 2.
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -sinceMonday);
        startOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * Sunday 23:59:59.999 of the week holding the date.
     */
    public static Date getLastDayofWeek(Date date) {
        Calendar calendar = toCalendar(getFirstDayofWeek(date));
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        endOfDay(calendar);
        return calendar.getTime();
    }

    public static Date getFirstDayofMonth() {
        return getFirstDayofMonth(getCurrentMonth(), getCurrentYear());
    }

    public static Date getLastDayofMonth() {
        return getLastDayofMonth(getCurrentMonth(), getCurrentYear());
    }

    /**
     * 00:00 of the first day of the month (1-12) of the year.
     */
    public static Date getFirstDayofMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getTime();
    }

    /**
     * Last instant of the last day of the month (1-12) of the year.
     */
    public static Date getLastDayofMonth(int month, int year) {
        Calendar calendar = toCalendar(getFirstDayofMonth(month, year));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * The same time the given number of days later (earlier when negative).
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static void endOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }
}

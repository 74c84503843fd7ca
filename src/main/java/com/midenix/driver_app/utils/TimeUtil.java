package com.midenix.driver_app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeUtil {

    /**
     * The input is read as UTC, with "T" or a space between date and time. Text after the seconds
     * is ignored by parse().
     */
    public static String getProperTime(String timeStr) {
        Locale locale = new Locale(LocaleUtil.getInstance().getLanguage());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", locale);
        try {
            fmt.setTimeZone(getUTCTimeZone());
            // A null input throws here. Unparseable text is returned as it was given.
            Date date = fmt.parse(timeStr.replace('T', ' '));
            fmt.setTimeZone(getTimeZone());
            // format uses the default time zone and the saved language's locale. For example,
            // 10:30:00 UTC on a UTC+3 device gives "01:30 PM".
            return format.format(date);
        } catch (ParseException e) {
            return timeStr;
        }
    }


    public static String getProperDate(String dateStr) {
        Locale locale = new Locale(LocaleUtil.getInstance().getLanguage());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
        try {
            fmt.setTimeZone(getUTCTimeZone());
            Date date = fmt.parse(dateStr.replace('T', ' '));
            fmt.setTimeZone(getTimeZone());
            // Only the local calendar date is returned, so a late UTC time can roll to the next
            // day in zones ahead of UTC.
            return format.format(date);
        } catch (ParseException e) {
            return dateStr;
        }
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static TimeZone getUTCTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * Reads a UTC "yyyy-MM-dd'T'HH:mm:ss" string and prints the device-local wall time with the
     * caller's pattern. Any failure returns "".
     */
    public static String converDateToTimezoneSpecific(String date, String pattern, boolean includeAMPM) {
        String convertedTime;

        try {
            int ampmMarker = 0;
            Locale locale = new Locale(LocaleUtil.getInstance().getLanguage());

            // parse the time
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
            DateTime utcDate = dateTimeFormatter.parseDateTime(date);

            // convert the time, with the offset the device's zone had at that date
            DateTime now = utcDate.withZoneRetainFields(DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
            DateTime localTime = new LocalDateTime(now).toDateTime(DateTimeZone.UTC);
            long now_in_millis = now.getMillis();
            long localTime_in_millis = localTime.getMillis();
            // Equals the zone offset at that instant, e.g. +3 hours gives 10,800,000 ms.
            long timeZoneDiffInMillis = localTime_in_millis - now_in_millis; // calculate the time zone diff
            // The fields are shifted by the offset while staying in UTC, so printing shows local
            // time. For example, 10:00 becomes 13:00 at UTC+3.
            utcDate = utcDate.withZoneRetainFields(DateTimeZone.UTC).plusMillis((int) timeZoneDiffInMillis); // convert old date time to time zone of that date
            // Hour of day, 0 to 23, taken after the shift.
            ampmMarker = utcDate.getHourOfDay(); // get the Hours of days

            // convert it to a String
            dateTimeFormatter = DateTimeFormat.forPattern(pattern);
            convertedTime = dateTimeFormatter.print(utcDate);

            // case we need to append am, pm to the time
            if (includeAMPM) {
                // The marker is always English "AM" or "PM", whatever the language.
                convertedTime = String.format(locale, "%s %s", convertedTime, getAMPMMarker(ampmMarker));
            }

        } catch (Exception e) {
            // this is just in case we couldn't parse or convert the time
            convertedTime = "";
            AppLogger.error(TimeUtil.class.getSimpleName() + " Error in formatting the time");
        }

        return convertedTime;
    }

    /**
     * Gets A.M or P.M. markers
     */
    private static String getAMPMMarker(int hourOfDay) {
        // Hours 0 to 11 map to AM and 12 to 23 map to PM.
        return hourOfDay < 12 ? "AM" : "PM";
    }

}

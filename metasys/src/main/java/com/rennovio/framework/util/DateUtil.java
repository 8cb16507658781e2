/*
 * Converts between strings and Dates for several fixed text layouts: ISO-like timestamps in UTC or
 * the local zone, a dotted domain layout, GMT text, and short dates and times. It also builds
 * locale formats whose localized patterns are rewritten to four-digit years and two-letter hour,
 * minute and second fields, and it tests date specifications that use wildcard and special month
 * and day codes. Shared SimpleDateFormat instances sit in static fields, and each parse or format
 * call on one of them runs inside a block synchronized on that instance. Several methods set a
 * parser's time zone before use, so the zone is part of that shared state. checkSingleDate
 * recurses through processEvenOddMonth for the odd and even month codes.
 */
package com.rennovio.framework.util;

import com.rennovio.metasys.util.DateTimeUtil;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public final class DateUtil {

    private static final Logger logger = Logger.getLogger(DateUtil.class);
    private static final TimeZone tzUTC = TimeZone.getTimeZone("UTC");
    private static final TimeZone tzGMT = TimeZone.getTimeZone("GMT");
    /**
     * The default zone is read once when the class loads, so a later change to the JVM default
     * zone does not reach tzLocal or the parsers configured from it.
     */
    private static final TimeZone tzLocal = TimeZone.getDefault();
    /**
     * The trailing .00 is quoted, so it is matched and printed as fixed text rather than as a
     * fractional-second field. The short pattern on the next line is the same layout without it.
     */
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.'00'";
    private static final String UTC_FORMAT_SHORT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Single-letter M and H accept one or two digits when parsing, so a month of 3 and an hour of
     * 7 without leading zeros parse as well as 03 and 07.
     */
    private static final String DOMAIN_FORMAT = "yyyy.M.dd.H.mm.ss";
    private static final String UTC_DATE_SHORT = "yyyy-MM-dd";
    private static final String UTC_TIME_SHORT = "HH:mm";
    private static final String LOGGER_FORMAT = "yyyy.MM.dd 'at' hh:mm:ss.SSS a";
    private static final String LOGGER_FORMAT_SHORT = "yyyy.MM.dd 'at' hh:mm a";
    private static final String SOAP_DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    /**
     * getPossibleTimeFormats hands out these candidate patterns, picking the 24-hour list when the
     * locale's short time pattern contains the 24-hour letter.
     */
    private static final String[] TWENTYFOURHRFORMATS = {"HH:mm:ss", "HH.mm.ss", "HHmmss", "HH:mm", "HH.mm", "HHmm", "HH"};
    /**
     * The forms with an am/pm marker come before the bare hh forms.
     */
    private static final String[] TWELVEHRTIMEFORMATS = {"hh:mm:ssa", "hh.mm.ssa", "hhmmssa", "hh:mm:ss a", "hh.mm.ss a", "hhmmss a", "hh:mma", "hh.mma", "hhmma", "hh:mm a", "hh.mm a", "hhmm a", "hha", "hh a", "hh:mm:ss", "hh.mm.ss", "hh:mm", "hh.mm", "hhmmss", "hhmm", "hh"};
    private static final String COLONDELIMETER = ":";
    private static final String PERIODDELIMETER = ".";
    private static final String GMT_FORMAT = "d MMM yyyy HH:mm:ss z";
    /**
     * getUtcTimeStamp and getUtcClientToServerTime share this formatter, and they synchronize on
     * this instance around each format call.
     */
    private static ExtDateFormat dateUtcFormatter = new ExtDateFormat(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    /**
     * Each UTC and local-zone parser pair shares a pattern and differs only in the zone set in the
     * static initializer.
     */
    private static SimpleDateFormat utcGMTParser = new SimpleDateFormat(UTC_FORMAT);
    private static SimpleDateFormat utcLocaltzParser = new SimpleDateFormat(UTC_FORMAT);
    private static SimpleDateFormat utcGMTParserShort = new SimpleDateFormat(UTC_FORMAT_SHORT);
    private static SimpleDateFormat utcLocaltzParserShort = new SimpleDateFormat(UTC_FORMAT_SHORT);
    private static SimpleDateFormat domainParser = new SimpleDateFormat(DOMAIN_FORMAT);
    private static SimpleDateFormat gmtParser = new SimpleDateFormat(GMT_FORMAT);
    private static SimpleDateFormat utcShortDateParser = new SimpleDateFormat(UTC_DATE_SHORT);
    private static SimpleDateFormat utcShortTimeParser = new SimpleDateFormat(UTC_TIME_SHORT);
    /**
     * getTimeFormatDelim fills this list on its first call and only reads it after that. That
     * method is synchronized at class level, so the list is built once.
     */
    private static ArrayList<String> Locales = null;

    static {
        // Log the client time zone directly to the appenders
        logger.callAppenders(
                new LoggingEvent(
                        "org.apache.log4j.Category", logger, Level.INFO,
                        "Client timezone set to: " + tzLocal.getDisplayName(), null));
        // These are only starting zones. getISOLocalDateTimeString switches utcGMTParserShort to
        // the local zone, and stringToDate sets it back to UTC, so code using a shared parser must
        // set the zone it needs rather than rely on this value.
        utcGMTParser.setTimeZone(tzUTC);
        utcLocaltzParser.setTimeZone(tzLocal);
        utcGMTParserShort.setTimeZone(tzUTC);
        utcLocaltzParserShort.setTimeZone(tzLocal);
        // Every later use of dateUtcFormatter formats with this UTC_FORMAT pattern.
        dateUtcFormatter.applyPattern(UTC_FORMAT);
    }

    /**
     * Every member is static, so the private constructor keeps instances from being created
     * outside the class.
     */
    private DateUtil() {
    }

    /**
     * Returns a Calendar for a timestamp parsed by stringToDate. When the string is null, empty or
     * unparsable, the fallback built below is returned unchanged, so the result is never null.
     */
    public static Calendar stringToCalendar(String date) {
        // The fallback is year 0, month 0, day 0 at midnight. GregorianCalendar is lenient by
        // default, so the zero day rolls back into the previous month instead of throwing.
        Calendar allThePast = new GregorianCalendar(0, 0, 0, 0, 0, 0);
        Date ongoing = stringToDate(date);
        if (null != ongoing) {
            allThePast.setTime(ongoing);
        }
        return allThePast;
    }

    /**
     * Parses the dotted domain layout in the server zone from DateTimeUtil. It returns null and
     * logs a warning for null, empty or unparsable input.
     */
    public static Date domainDataToDate(String dateName) {
        Date date = null;
        if (dateName != null && dateName.length() > 0) {
            try {
                // The zone is set inside the lock, so no other thread can change it between
                // setTimeZone and parse.
                synchronized (domainParser) {
                    domainParser.setTimeZone(DateTimeUtil.getServerTimeZone());
                    date = domainParser.parse(dateName);
                }
            } catch (ParseException e) {
                logger.warn("Could not parse: " + dateName, e);
            }
        } else {
            logger.warn("Tried to parse empty string.");
        }

        return date;
    }

    /**
     * Parses a UTC timestamp, first without and then with the literal .00 suffix. It returns null
     * for null, empty or unparsable input, and it logs only the unparsable case.
     */
    public static Date stringToDate(String dateName) {
        Date date = null;
        if (dateName != null && dateName.length() > 0) {
            try {
                synchronized (utcGMTParserShort) {
                    // The zone is reset to UTC on every call because getISOLocalDateTimeString
                    // switches this same parser to the local zone under the same lock.
                    utcGMTParserShort.setTimeZone(tzUTC);
                    // DateFormat.parse(String) ignores text after the matched pattern, so input
                    // carrying the .00 suffix is already accepted here. The fallback below runs
                    // only when this prefix does not match.
                    date = utcGMTParserShort.parse(dateName);
                }
            } catch (ParseException e) {
                try {
                    utcGMTParser.setTimeZone(tzUTC);
                    synchronized (utcGMTParser) {
                        date = utcGMTParser.parse(dateName);
                    }
                } catch (ParseException e1) {
                    logger.warn("Could not parse: " + dateName, e1);
                }
            }
        }

        return date;
    }

    /**
     * Parses a yyyy-MM-dd date as local midnight, since fields absent from the pattern default to
     * zero. It returns null and logs for null, empty or unparsable input.
     */
    public static Date stringToShortLocalISODate(String dateName) {
        Date date = null;
        if (dateName != null && dateName.length() > 0) {
            try {
                utcShortDateParser.setTimeZone(tzLocal);
                synchronized (utcShortDateParser) {
                    date = utcShortDateParser.parse(dateName);
                }
            } catch (ParseException e) {
                logger.warn("Could not parse: " + dateName + ". " + e.getMessage());
            }
        } else {
            logger.warn("Tried to parse empty string.");
        }

        return date;
    }

    /**
     * Parses an HH.mm time in DateTimeUtil's zone. The pattern has no date fields, so the Date
     * falls on the epoch date; for example, 07.30 yields 07:30 on that day in the given zone.
     */
    public static Date bacnetStringToShortLocalISOTime(String timeName) {
        Date time = null;
        if (timeName != null && timeName.length() > 0) {
            try {
                // A new parser per call needs no lock, unlike the shared utcShortTimeParser.
                SimpleDateFormat utcShortTimeParserLocal = new SimpleDateFormat("HH.mm");
                utcShortTimeParserLocal.setTimeZone(DateTimeUtil.getTimeZone());
                time = utcShortTimeParserLocal.parse(timeName);
            } catch (ParseException e) {
                logger.warn("Could not parse: " + timeName + ". " + e.getMessage());
            }
        } else {
            logger.warn("Tried to parse empty bacnet time string.");
        }

        return time;
    }

    /**
     * Works like the method above but with an HH:mm pattern on a shared parser. The zone is set
     * inside the lock because getShortISOLocalTimeString switches this parser to the local zone.
     */
    public static Date stringToShortLocalISOTime(String timeName) {
        Date time = null;
        if (timeName != null && timeName.length() > 0) {
            try {
                synchronized (utcShortTimeParser) {
                    utcShortTimeParser.setTimeZone(DateTimeUtil.getTimeZone());
                    time = utcShortTimeParser.parse(timeName);
                }
            } catch (ParseException e) {
                logger.warn("Could not parse: " + timeName, e);
            }
        } else {
            logger.warn("Tried to parse empty string.");
        }

        return time;
    }

    /**
     * Parses the short ISO timestamp as local wall-clock time. Because trailing text is ignored, a
     * string ending in .00 also parses.
     */
    public static Date stringToLocalISODate(String dateName) {
        Date date = null;
        if (dateName != null && dateName.length() > 0) {
            try {
                utcLocaltzParserShort.setTimeZone(tzLocal);
                synchronized (utcLocaltzParserShort) {
                    date = utcLocaltzParserShort.parse(dateName);
                }
            } catch (ParseException e) {
                logger.warn("Could not parse: " + dateName, e);
            }
        } else {
            logger.warn("Tried to parse empty string.");
        }

        return date;
    }

    /**
     * This method is to get the UTC time stamp.
     *
     * @param qsp <code>Calendar</code>
     * @return string <code>String</code>
     */
    public static String getUtcTimeStamp(Calendar qsp) {
        // qsp must not be null, since getTime is called on it before the Date overload checks for
        // null.
        return getUtcTimeStamp(qsp.getTime());
    }

    /**
     * This method returns the timestamp of the given date in the local time zone.
     *
     * @param now <code>Date</code>
     * @return The formatted timestamp
     */
    public static String getUtcTimeStamp(Date now) {
        // Delegates with the zone captured at class load, not the current default zone.
        return getUtcTimeStamp(now, tzLocal);
    }

    /**
     * This method returns the timestamp of the given date.
     *
     * @param now <code>Date</code>
     * @param for_tz The timezone to use to format the date
     * @return The formatted timestamp, or an empty string if the date is null
     */
    public static String getUtcTimeStamp(Date now, TimeZone for_tz) {
        String retval = "";
        if (now != null) {
            // The lock covers the whole format call, because formatting uses the formatter's
            // internal state.
            synchronized (dateUtcFormatter) {
                retval = dateUtcFormatter.format(now, for_tz);
            }
        }

        return retval;
    }

    /**
     * This method converts a client local timestamp to a UTC timestamp.
     *
     * @param formattedClientDate <code>String</code>
     * @return the UTC timestamp, or an empty string if it could not be parsed
     */
    public static String getUtcClientToServerTime(String formattedClientDate) {
        String dateName = "";
        Date timeJava = null;
        try {
            // The short pattern is tried first. Because it ignores trailing text it also accepts
            // input with the .00 suffix, so the second attempt runs only when the prefix itself
            // does not match.
            synchronized (utcLocaltzParserShort) {
                timeJava = utcLocaltzParserShort.parse(formattedClientDate);
            }
        } catch (Exception e) {
            try {
                synchronized (utcLocaltzParser) {
                    timeJava = utcLocaltzParser.parse(formattedClientDate);
                }
            } catch (Exception e2) {
                // When both attempts fail, the error is logged and timeJava stays null, which
                // leaves the returned string empty.
                logger.error(e2);
            }
        }
        if (timeJava != null) {
            synchronized (dateUtcFormatter) {
                // For example, with a local zone two hours ahead of UTC, client text for 09:00
                // denotes the instant 07:00 UTC, and that instant is written out here in UTC.
                dateName = dateUtcFormatter.format(timeJava, tzUTC);
            }
        }

        return dateName;
    }

    /**
     * Formats in GMT with the zone name appended, so a time of 07:04:09 ends as 07:04:09 GMT.
     * Month names follow the default locale in effect when the parser was created.
     */
    public static String getGMTString(Date time) {
        String gmtString;
        gmtParser.setTimeZone(tzGMT);
        synchronized (gmtParser) {
            gmtString = gmtParser.format(time);
        }

        return gmtString;
    }

    /**
     * Formats in the local zone with the short ISO layout. Switching the shared parser's zone does
     * not disturb stringToDate, which resets it to UTC under the same lock before parsing.
     */
    public static String getISOLocalDateTimeString(Date time) {
        String isoString;
        synchronized (utcGMTParserShort) {
            utcGMTParserShort.setTimeZone(tzLocal);
            isoString = utcGMTParserShort.format(time);
        }

        return isoString;
    }

    /**
     * Formats the date part in the local zone as yyyy-MM-dd.
     */
    public static String getShortISOLocalDateString(Date time) {
        String isoString;
        utcShortDateParser.setTimeZone(tzLocal);
        synchronized (utcShortDateParser) {
            isoString = utcShortDateParser.format(time);
        }

        return isoString;
    }

    /**
     * Formats the time in the local zone as HH:mm. stringToShortLocalISOTime sets a different zone
     * on this parser, and both methods set their zone inside the lock before use.
     */
    public static String getShortISOLocalTimeString(Date time) {
        String isoString;
        synchronized (utcShortTimeParser) {
            utcShortTimeParser.setTimeZone(tzLocal);
            isoString = utcShortTimeParser.format(time);
        }

        return isoString;
    }

    /**
     * Each factory builds a new SimpleDateFormat, so the caller owns it and needs no lock. Here
     * 'at' is literal text, and hh with a gives a 12-hour clock with an am/pm marker.
     */
    public static DateFormat getLoggerDateFormat() {
        return new SimpleDateFormat(LOGGER_FORMAT);
    }

    /**
     * Unlike the shared parsers, this instance uses the JVM default zone rather than UTC.
     */
    public static DateFormat getUTCDateFormat() {
        return new SimpleDateFormat(UTC_FORMAT_SHORT);
    }

    public static DateFormat getSOAPDateFormat() {
        return new SimpleDateFormat(SOAP_DATE_FORMAT);
    }

    /**
     * Same layout as getLoggerDateFormat, without seconds and milliseconds.
     */
    public static DateFormat getLoggerDateFormatShort() {
        return new SimpleDateFormat(LOGGER_FORMAT_SHORT);
    }

    /**
     * Uses SHORT style for both date and time, so the result goes through the normalisation in the
     * two-argument overload.
     */
    public static DateFormat getDateFormat() {
        return getDateFormat(DateFormat.SHORT, DateFormat.SHORT);
    }

    /**
     * Builds the locale's date-only format and forces its year field to four letters by rewriting
     * the localized pattern.
     */
    public static DateFormat getDateFormat(int dateStyle) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(dateStyle, Locale.getDefault());

        // Splitting the localized pattern characters puts one letter in each slot. This method
        // treats slot 1 as the year letter, and the overloads below treat slots 5, 15, 6, 7 and 14
        // as the 24-hour, 12-hour, minute, second and am/pm letters.
        String[] xs = new java.text.DateFormatSymbols(Locale.getDefault()).getLocalPatternChars().split("");
        String localPattern = dateFormat.toLocalizedPattern();
        String localPatternCharsYear = xs[1];
        // Reduce a four-digit year to two digits first
        String tmpPattern = localPattern.replaceAll(localPatternCharsYear + localPatternCharsYear + localPatternCharsYear + localPatternCharsYear, localPatternCharsYear + localPatternCharsYear);
        // then expand every two-digit year to four digits
        tmpPattern = tmpPattern.replaceAll(localPatternCharsYear + localPatternCharsYear, localPatternCharsYear + localPatternCharsYear + localPatternCharsYear + localPatternCharsYear);
        // For example, dd.MM.yyyy first becomes dd.MM.yy and then dd.MM.yyyy, and M/d/yy becomes
        // M/d/yyyy. Collapsing first keeps an existing yyyy from being doubled into eight letters.
        dateFormat.applyLocalizedPattern(tmpPattern);

        return dateFormat;
    }


    /**
     * Builds the locale's date-time format and rewrites its localized pattern so the year has four
     * letters and the 24-hour, 12-hour, minute and second fields have two each. The result is then
     * applied back to the format.
     */
    public static DateFormat getDateFormat(int dateStyle, int timeStyle) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
        String[] xs = new java.text.DateFormatSymbols(Locale.getDefault()).getLocalPatternChars().split("");
        String localPattern = dateFormat.toLocalizedPattern();
        String localPatternCharsYear = xs[1];
        String tmpPattern = "";
        // Normalize the year to four digits
        tmpPattern = localPattern.replaceAll(localPatternCharsYear + localPatternCharsYear + localPatternCharsYear + localPatternCharsYear, localPatternCharsYear + localPatternCharsYear).replaceAll(localPatternCharsYear + localPatternCharsYear, localPatternCharsYear + localPatternCharsYear + localPatternCharsYear + localPatternCharsYear);
        // Handle the case where in 'HH' non-US locale returns 'H'
        localPatternCharsYear = xs[5];
        // Each field uses a collapse-then-double pair, so both H and HH end as HH rather than
        // HHHH; for example, H:mm turns into HH:mm.
        tmpPattern = tmpPattern.replaceAll(localPatternCharsYear + localPatternCharsYear, localPatternCharsYear).replaceAll(localPatternCharsYear, localPatternCharsYear + localPatternCharsYear);
        // Handle the case where in 'hh' non-US locale returns 'h'
        localPatternCharsYear = xs[15];
        tmpPattern = tmpPattern.replaceAll(localPatternCharsYear + localPatternCharsYear, localPatternCharsYear).replaceAll(localPatternCharsYear, localPatternCharsYear + localPatternCharsYear);
        // Handle the case where in 'mm' non-US locale returns 'm'
        localPatternCharsYear = xs[6];
        tmpPattern = tmpPattern.replaceAll(localPatternCharsYear + localPatternCharsYear, localPatternCharsYear).replaceAll(localPatternCharsYear, localPatternCharsYear + localPatternCharsYear);
        // Handle the case where in 'ss' non-US locale returns 's'
        localPatternCharsYear = xs[7];
        tmpPattern = tmpPattern.replaceAll(localPatternCharsYear + localPatternCharsYear, localPatternCharsYear).replaceAll(localPatternCharsYear, localPatternCharsYear + localPatternCharsYear);
        // The Malay (ms_MY) pattern gets an am/pm marker appended when missing
        if (Locale.getDefault().toString().equals("ms_MY")) {
            // The whole locale string is compared, so only ms_MY, not a bare ms locale, gets the
            // marker appended.
            if (!(tmpPattern.endsWith(" a")) ) {
                tmpPattern += " a" ;
            }
        }
        // applyLocalizedPattern is needed because the pattern was edited in the locale's own
        // pattern letters, not the standard ASCII ones.
        dateFormat.applyLocalizedPattern(tmpPattern);

        return dateFormat;
    }

    public static DateFormat getTimeFormat() {
        return getTimeFormat(DateFormat.SHORT);
    }

    /**
     * Both no-argument forms pass SHORT to their one-argument overloads.
     */
    public static DateFormat get24TimeFormat() {
        return get24TimeFormat(DateFormat.SHORT);
    }

    /**
     * Builds a time-only format, passing the argument as the time style. Hour fields are widened
     * to two letters, and the same ms_MY marker rule as the date-time overload applies, so a
     * localized h:mm a becomes hh:mm a.
     */
    public static DateFormat getTimeFormat(int dateStyle) {
        SimpleDateFormat timeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(dateStyle, Locale.getDefault());
        String[] xs = new java.text.DateFormatSymbols(Locale.getDefault()).getLocalPatternChars().split("");
        String localPattern = timeFormat.toLocalizedPattern();
        String tmpPattern = "";
        String localPatternChar = xs[5];
        // Handle the case where in 'HH' non-US locale returns 'H'
        tmpPattern = localPattern.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar + localPatternChar);
        // Handle the case where in 'hh' non-US locale returns 'h'
        localPatternChar = xs[15];
        tmpPattern = tmpPattern.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar + localPatternChar);
        // The Malay (ms_MY) pattern gets an am/pm marker appended when missing
        if (Locale.getDefault().toString().equals("ms_MY")) {
            if (!(tmpPattern.endsWith(" a")) ) {
                tmpPattern += " a" ;
            }
        }
        timeFormat.applyLocalizedPattern(tmpPattern);

        return timeFormat;
    }

    /**
     * Starts from the fixed HH:mm:ss pattern in the default locale rather than from a locale
     * style. Converting to the localized pattern and back keeps the letters in that locale's
     * alphabet.
     */
    public static DateFormat get24TimeFormat(int dateStyle) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String[] xs = new java.text.DateFormatSymbols(Locale.getDefault()).getLocalPatternChars().split("");
        String localPattern = timeFormat.toLocalizedPattern();
        String tmpPattern = "";
        String localPatternChar = xs[5];
        // Handle the case where in 'HH' non-US locale returns 'H'
        tmpPattern = localPattern.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar + localPatternChar);
        timeFormat.applyLocalizedPattern(tmpPattern);

        return timeFormat;
    }

    /**
     * Builds a display string for the time pattern, e.g. with the am/pm marker spelled out.
     */
    public static String getTimeFormatString(SimpleDateFormat sdf) {
        // Rewrites the pattern into display text: the am/pm letter becomes the locale's two marker
        // strings, hours become HH, and minutes and seconds become upper case. With markers AM and
        // PM, h:mm a becomes h:mm AM/PM, then HH:mm AM/PM, then HH:MM AM/PM.
        String retval = sdf.toLocalizedPattern();
        // The marker strings and pattern letters come from the JVM default locale, not from sdf.
        java.text.DateFormatSymbols dfs = new java.text.DateFormatSymbols();
        String[] amPmString = dfs.getAmPmStrings();
        String[] xs = dfs.getLocalPatternChars().split("");
        // With fewer than two marker strings, the am/pm letter is left in the text unchanged.
        if (amPmString.length >= 2) {
            retval = retval.replaceAll(xs[14], amPmString[0] + "/" + amPmString[1]);
        }
        // Handle the case where in 'HH' non-US locale returns 'H'
        String localPatternChar = xs[5];
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar + localPatternChar);
        // Show 'h' as 'HH'
        localPatternChar = xs[15];
        // The 12-hour letter is replaced by two 24-hour letters, so h and hh both display as HH.
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, xs[5] + xs[5]);
        // Show minutes as upper-case 'MM'
        localPatternChar = xs[6];
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar.toUpperCase() + localPatternChar.toUpperCase());
        // Show seconds as upper-case 'SS'
        localPatternChar = xs[7];
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar.toUpperCase() + localPatternChar.toUpperCase());

        return retval;
    }

    /**
     * Builds a display string for the time pattern without the am/pm marker.
     */
    public static String get24HourTimeFormatString(SimpleDateFormat sdf) {
        // Does the same rewriting as getTimeFormatString except that the am/pm letter is deleted.
        // For example, h:mm a becomes h:mm followed by a space, then HH:mm and finally HH:MM, each
        // still ending in that space.
        String retval = sdf.toLocalizedPattern();
        java.text.DateFormatSymbols dfs = new java.text.DateFormatSymbols();
        dfs.getAmPmStrings();
        String[] xs = dfs.getLocalPatternChars().split("");
        // The am/pm letter is removed before the other steps, so no marker text reaches the later
        // replacements.
        retval = retval.replaceAll(xs[14], "");
        // Handle the case where in 'HH' non-US locale returns 'H'
        String localPatternChar = xs[5];
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar + localPatternChar);
        // Show 'h' as 'HH'
        localPatternChar = xs[15];
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, xs[5] + xs[5]);
        // Show minutes as upper-case 'MM'
        localPatternChar = xs[6];
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar.toUpperCase() + localPatternChar.toUpperCase());
        // Show seconds as upper-case 'SS'
        localPatternChar = xs[7];
        retval = retval.replaceAll(localPatternChar + localPatternChar, localPatternChar).replaceAll(localPatternChar, localPatternChar.toUpperCase() + localPatternChar.toUpperCase());

        return retval;
    }

    /**
     * Returns the period for the listed locale strings and the colon for every other locale.
     * Matching is exact string equality on Locale.toString(), which is why script-tagged forms
     * such as sr_RS_#Latn are listed separately.
     */
    public static synchronized String getTimeFormatDelim() {
        String cLocale = Locale.getDefault().toString();
        // The list is filled on the first call only, and the method-level lock stops two first
        // callers from both building it.
        if (Locales == null) {
            Locales = new ArrayList<String>();
            Locales.add("be");
            Locales.add("be_BY");
            Locales.add("it");
            Locales.add("it_IT");
            Locales.add("lt");
            Locales.add("lt_LT");
            Locales.add("sr");
            Locales.add("sr_CS");
            Locales.add("sr_RS");
            Locales.add("sr_ME");
            Locales.add("sr_ME_#Latn");
            Locales.add("sr_BA_#Latn");
            Locales.add("sr__#Latn");
            Locales.add("sr_RS_#Latn");
        }

        for (String cL : Locales) {
            if (cL.equals(cLocale)) {
                return PERIODDELIMETER;
            }
        }
        return COLONDELIMETER;
    }

    /**
     * This method returns a date format for the time zone name.
     */
    public static DateFormat getTimeZoneFormat() {
        // Returns a new instance on each call, and zzz prints the short zone name in the default
        // locale.
        return new SimpleDateFormat("zzz", Locale.getDefault());
    }

    /**
     * Returns true when the locale's SHORT time pattern contains the 24-hour letter, while a
     * 12-hour pattern such as h:mm a gives false. The value is autoboxed, so it is never null.
     */
    public static Boolean is24HourFormatLocale() {
        SimpleDateFormat timeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        String[] xs = new java.text.DateFormatSymbols(Locale.getDefault()).getLocalPatternChars().split("");
        String localPattern = timeFormat.toLocalizedPattern();
        return localPattern.contains(xs[5]);
    }

    /**
     * The choice is made afresh on each call, so it follows any change of the default locale.
     */
    public static String[] getPossibleTimeFormats() {
        String[] retval = null;
        if (is24HourFormatLocale()) {
            retval = TWENTYFOURHRFORMATS;
        } else {
            retval = TWELVEHRTIMEFORMATS;
        }

        return retval;
    }

    /**
     * This method appends the time from the first date parameter to the date from the second parameter
     *
     * @param timeBlock
     * @param dateBlock
     * @return a date with both the date from dateBlock and the time from timeBlock
     */
    public static Date appendTimeToDate(Date timeBlock, Date dateBlock) {
        // Both calendars use the default zone, so hour and minute are read and written as
        // wall-clock values there. For example, a time of 14:35:50 and a date at 09:00 give
        // 14:35:00 on that date, because seconds and milliseconds are zeroed rather than copied.
        Calendar time = new GregorianCalendar();
        Calendar date = new GregorianCalendar();
        time.setTime(timeBlock);
        date.setTime(dateBlock);
        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime();
    }

    /**
     * This method returns if a date fits a date specification.
     *
     * @param year
     * @param month
     * @param day
     * @param weekday
     * @return true if the date matches the date pattern
     */
    public static boolean checkSingleDate(int year, int month, int day, int weekday) {

        boolean retval = false;
        // a wildcard month or day always matches
        if (isWildCard(month) || isWildCard(day)) {
            retval = true;
        } else {
            // A non-lenient calendar makes getTime throw IllegalArgumentException for a day that
            // does not exist in the month, and that exception is how impossible days are rejected
            // below.
            GregorianCalendar g = new GregorianCalendar();
            g.setLenient(false);

            // 2004 is a leap year, so with a wildcard year a day of 29 in month 2 still validates.
            g.set(Calendar.YEAR, isWildCard(year) ? 2004 : year);  // this one has the odd/even day february and leap years

            // tests for odd and even months only
            if (isEvenOddMonths(month)) {
                // Codes 13 and 14 mean all odd or all even months, and the helper retries each
                // concrete month through this same method.
                retval = processEvenOddMonth(year, month, day, weekday);
            } else {
                // Day 1 exists in every month, so setting it before the month keeps the
                // non-lenient calendar's fields valid while getActualMaximum reads that month.
                g.set(Calendar.DAY_OF_MONTH, 1);
                g.set(Calendar.MONTH, month - 1);
                int max_day = day;
                // Day code 32 is replaced by the month's actual length, for example 29 for month 2
                // in 2004 or 30 for month 4.
                if (isDayLast(day)) {
                    max_day = g.getActualMaximum(Calendar.DAY_OF_MONTH);
                }// testing if the day is actually odd
                // Codes 33 and 34 return true without checking the weekday.
                if (isOddDay(day)) {
                    retval = true;
                } // testing if the day is actually even
                else if (isEvenDay(day)) {
                    retval = true;
                } else {
                    // For example, year 2021, month 2, day 29 sets an impossible day, so getTime
                    // throws and the result is false. With year 0, the year 2004 is used instead
                    // and the same day passes.
                    g.set(Calendar.DAY_OF_MONTH, max_day);
                    try {
                        //an invalid date was set validate should report false
                        g.getTime();
                        // don't check weekday if it is a wildcard or if the year is a wildcard
                        if (isWildCard(weekday) || isWildCard(year)) {
                            retval = true;
                        } else {
                            // With a concrete weekday and year, the day must also fall on that
                            // weekday once it is mapped to Calendar numbering.
                            retval = getAdjustedWeekday(weekday) == g.get(Calendar.DAY_OF_WEEK);
                        }
                    } catch (IllegalArgumentException e) {
                        retval = false;
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Day codes above 31 select special cases in checkSingleDate: 32 here, and 33 and 34 below.
     */
    private static boolean isDayLast(int day) {
        return day == 32;
    }

    private static boolean isOddDay(int day) {
        return day == 33;
    }

    private static boolean isEvenDay(int day) {
        return day == 34;
    }

    /**
     * Tries months 1, 3, ..., 11 for code 13 or 2, 4, ..., 12 for code 14, and stops at the first
     * month that matches. Code 14 with day 31 fails for months 2, 4 and 6 and succeeds at 8 when
     * year and weekday are wildcards. Each recursive call passes a month below 13, so the
     * recursion goes only one level deep.
     */
    private static boolean processEvenOddMonth(int year, int month, int day, int weekday) {

        boolean retval = false;
        int start = 1;
        if (isEvenMonths(month)) {
            start = 2;
        }
        for (int item = start; item < 13; item += 2) {
            retval = checkSingleDate(year, item, day, weekday);
            if (retval) {
                break;
            }
        }

        return retval;
    }

    private static boolean isEvenOddMonths(int month) {
        return isEvenMonths(month) || isOddMonths(month);
    }

    private static boolean isEvenMonths(int month) {
        return month == 14;
    }

    private static boolean isOddMonths(int month) {
        return month == 13;
    }

    /**
     * Example: 3 maps to 4, which is Calendar.WEDNESDAY. 7 needs its own branch because 7 + 1
     * would fall outside Calendar's range of 1 to 7.
     */
    private static int getAdjustedWeekday(int weekday) {

        int retval;

        // Maps a Monday-first weekday (1..7, 0 = any) to Calendar.DAY_OF_WEEK
        if (weekday == 0) {
            retval = 0;
        } else if (weekday == 1) {
            retval = 2;
        } else if (weekday == 7) {
            retval = 1;
        } else {
            retval = weekday + 1;
        }

        return retval;
    }

    /**
     * Zero is the wildcard for year, month, day and weekday alike.
     */
    private static boolean isWildCard(int wcon) {
        return wcon == 0;
    }

}

package lt.selmera.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats date keys with a date format (the formatting path of Java 1.1 runtimes).
 */
public class DateParser {

    private final DateFormat format;

    public DateParser(DateFormat format) {
        this.format = format;
    }

    /** The text of a Date key, or the key's own text for other objects. */
    public String parse(Object key) {
        if (key instanceof Date) {
            synchronized (format) {
                return format.format((Date) key);
            }
        }
        return String.valueOf(key);
    }
}

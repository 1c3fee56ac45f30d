/*
 * Stateless string checks, plus a serial generator whose counter is shared by the whole process.
 */
package com.jalleza.util.android.string;

import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * String helpers: empty checks, e-mail form check and unique serial numbers.
 */
public class StringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Atomic, so concurrent callers in the same millisecond still get different counts.
     */
    private static final AtomicLong SERIAL = new AtomicLong(0);

    private StringUtil() {
        // do nothing
    }

    /**
     * True for null or "" (blank text is not empty).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True when the text has the form name@domain.tld.
     */
    public static boolean isEmailAddress(String str) {
        return !isEmpty(str) && EMAIL_PATTERN.matcher(str).matches();
    }

    /**
     * A new id on every call: the current time in milliseconds followed by a process-wide counter.
     */
    public static String getSerialNumber() {
        // Time and count are joined by an underscore. The counter starts again from 1 in each new
        // process.
        return System.currentTimeMillis() + "_" + SERIAL.incrementAndGet();
    }
}

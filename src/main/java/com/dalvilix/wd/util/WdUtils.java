package com.dalvilix.wd.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public final class WdUtils {
    private static final Random RANDOM = new Random();

    private WdUtils() {
    }

    /** Today as yyyy-MM-dd: daily show counts are kept under it. */
    public static String getCurrentDay() {
        // Uses the device's time zone, so the day turns at local midnight; Locale.US keeps the
        // digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** True with the given probability, from 0 (never) to 1 (always). */
    public static boolean rate(float rate) {
        // nextFloat lies in [0, 1): 0 never passes, 1 always passes, and 0.3 passes about three
        // times in ten.
        return RANDOM.nextFloat() < rate;
    }
}

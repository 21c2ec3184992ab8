// Stand-in for multi-image-selector's TimeUtils (me.nereo.multi_image_selector.utils.TimeUtils):
// formats a time in milliseconds; written for this app, called members only.
package me.nereo.multi_image_selector.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private TimeUtils() {
    }

    public static String timeFormat(long timeMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(timeMillis));
    }
}

package com.dralevo.squaredance.util;

import android.graphics.Typeface;

/**
 * Typeface for price digits (singleton; the typeface is created only once)
 */
public class FontUtils {
    private static FontUtils instance;
    private final Typeface typeface;

    private FontUtils() {
        // The project has no font file, so use the system's light sans-serif, which has good even-width digits
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static synchronized FontUtils getInstance() {
        if (instance == null) {
            instance = new FontUtils();
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}

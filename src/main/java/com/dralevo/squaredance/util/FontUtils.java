package com.dralevo.squaredance.util;

import android.graphics.Typeface;

/**
 * 价格数字所用字体（单例，字体只创建一次）
 */
public class FontUtils {
    private static FontUtils instance;
    private final Typeface typeface;

    private FontUtils() {
        // 工程中没有字体文件，使用系统等宽数字较好的无衬线细体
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

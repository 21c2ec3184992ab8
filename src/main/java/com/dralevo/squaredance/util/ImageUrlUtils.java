/*
 * Static helpers that rewrite and read image URL strings. They drop a trailing query, read a w=/h=
 * pair, append a w/h query, append imageView2 width and jpg-format segments, and pass the decoded
 * last path segment to CryptoUtil to get a cache name. The methods share no state.
 * appendScaledWidth converts a dp width with DeviceUtils and hands the result to appendImageWidth.
 */
package com.dralevo.squaredance.util;

import android.content.Context;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ImageSize;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlUtils {

    /**
     * 去查询参数
     */
    public static String stripQuery(String url) {
        if (url != null) {
            int idx = url.lastIndexOf("?");
            // idx > 0 leaves a URL that starts with '?' unchanged. lastIndexOf cuts only after the
            // final '?', so "a.jpg?x?y" becomes "a.jpg?x".
            if (idx > 0) {
                url = url.substring(0, idx);
            }
        }
        return url;
    }

    /**
     * 解析URL的尺寸信息
     */
    public static ImageSize parseImageSize(String imageUrl) {
        try {
            // Any word character before '=' followed by "&h=" matches, ignoring case, so
            // "...?w=300&h=200" gives 300 by 200. At most seven digits per group keeps parseInt
            // within int range. A null URL throws inside the try and yields null, the same result
            // as no match.
            Pattern pattern = Pattern.compile("\\w=(\\d{1,7})&h=(\\d{1,7})", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(imageUrl);
            if (matcher.find()) {
                int width = Integer.parseInt(matcher.group(1));
                int height = Integer.parseInt(matcher.group(2));
                return new ImageSize(width, height);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 获取默认参数的URL
     *
     * @param url    图片的URL
     * @param width  图片的宽
     * @param height 图片的高
     * @return 处理过的URL
     */
    public static String withSize(String url, int width, int height) {
        // Always joins with '?', even when the URL already has a query: ("a.jpg", 100, 50) gives
        // "a.jpg?w=100&h=50".
        return url + "?w=" + width + "&h=" + height;
    }

    /**
     * 追加图片宽度，目的把图片压小，提高加载速度。
     */
    public static String appendImageWidth(String url, int width) {
        if (url != null) {
            if (url.contains("?")) {
                // The segment is skipped only when the URL contains both "video" and "vframe". The
                // '?' check picks the separator, so ("a.jpg", 200) gives
                // "a.jpg?imageView2/2/w/200/format/jpg".
                if (!url.contains("video") || !url.contains("vframe")) {
                    url += "&imageView2/2/w/" + width + "/format/jpg";
                }
            } else {
                if (!url.contains("video") || !url.contains("vframe")) {
                    url += "?imageView2/2/w/" + width + "/format/jpg";
                }
            }
        }
        return url;
    }

    /**
     * 追加图片宽度，目的把图片压小，提高加载速度。
     */
    public static String appendScaledWidth(String url, int width) {
        Context context = MyApplication.getInstance();
        return appendImageWidth(url, DeviceUtils.dpToPx(context, width));
    }

    /**
     * 判断以 http:// 或者 https:// 开头的图片URL，使用 七牛 做一下处理
     */
    public static String formatUrl(String url) {
        // Only strings starting with "http", which includes https, are changed. The first block
        // appends a 720-wide segment when no imageView2 is present. The second appends another
        // when "/format/jpg" is still missing, so a URL with imageView2 but no jpg format ends up
        // with an extra segment joined by '&'.
        if (url != null && url.startsWith("http")) {
            if (url.contains("?")) {
                if (!url.contains("imageView2")) {
                    url += "&imageView2/2/w/720/format/jpg";
                }
            } else {
                if (!url.contains("imageView2")) {
                    url += "?imageView2/2/w/720/format/jpg";
                }
            }
            if (url.contains("?")) {
                if (!url.contains("/format/jpg")) {
                    url += "&imageView2/2/w/720/format/jpg";
                }
            } else {
                if (!url.contains("/format/jpg")) {
                    url += "?imageView2/2/w/720/format/jpg";
                }
            }
        }
        return url;
    }

    /**
     * 获取 URL 图片在本地缓存的文件路径
     */
    public static String getCachedFilePath(String url) {
        try {
            // Uses the text after the last '/'. A URL with no '/' past its first character, or any
            // exception such as a null URL, gives null.
            int idx = url.lastIndexOf("/");
            if (idx > 0) {
                String fileName = url.substring(idx + 1);
                fileName = URLDecoder.decode(fileName);
                return CryptoUtil.getInstance().encode(fileName);
            }
        } catch (Exception e) {
        }
        return null;
    }

}

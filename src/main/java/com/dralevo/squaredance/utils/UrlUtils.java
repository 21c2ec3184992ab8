/*
 * Builds and parses image URL queries and decodes a group id from a URL. The create methods only
 * append a query, so the given URL must not already carry one. parseMyUrl strips the w/h query
 * that createMyUrl writes, and parseImageSize reads it back.
 */
package com.dralevo.squaredance.utils;

import com.dralevo.squaredance.util.CryptoUtil;
import com.dralevo.squaredance.api.ImageSize;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * 创建我的图片url
     */
    public static String createMyUrl(String url, int width, int height) {
        // Example: ("a.jpg", 640, 480) gives "a.jpg?w=640&h=480", which parseImageSize reads back
        // as 640 by 480.
        return url + "?w=" + width + "&h=" + height;
    }

    /**
     * 解析我的图片url
     */
    public static String parseMyUrl(String url) {
        if (null != url) {
            // Cuts at the last '?'; a '?' at index 0 is treated as no match, so "?w=1&h=2" comes
            // back unchanged.
            int index = url.lastIndexOf("?");
            if (index > 0) {
                url = url.substring(0, index);
            }
        }
        return url;
    }

    /**
     * 创建七牛的图片url
     */
    public static String createQiniuImageUrl(String url, int width, int height) {
        return url + "?imageView2/1/w/" + width + "/h/" + height;
    }

    /**
     * 创建七牛的图片url
     */
    public static String createQiniuImageScaleW(String url, int width) {
        return url + "?imageView2/2/w/" + width;
    }

    /**
     * 创建七牛的图片url
     */
    public static String createQiniuImageScaleH(String url, int height) {
        return url + "?imageView2/2/h/" + height;
    }

    /**
     * 解析群号
     */
    public static String parseGroupId(String url) {
        try {
            int index = url.lastIndexOf("/");
            if (index > 0) {
                // Takes the last path segment, URL-decodes it, then decrypts it; a URL with no '/'
                // past index 0 yields null, as does any exception, including a null url.
                String enc = url.substring(index + 1);
                enc = URLDecoder.decode(enc);
                return CryptoUtil.getInstance().decrypt(enc);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 解析图片大小
     */
    public static ImageSize parseImageSize(String url) {
        try {
            // ?w=9999&h=9999
            Pattern pattern = Pattern.compile("\\w=(\\d{1,7})&h=(\\d{1,7})", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                int w = Integer.parseInt(matcher.group(1));
                int h = Integer.parseInt(matcher.group(2));
                return new ImageSize(w, h);
            }
        } catch (Exception e) {
            // 错误捕获
        }
        return null;
    }
}

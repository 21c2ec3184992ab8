/*
 * Device, network, text and format helpers, all static and independent of each other; most read
 * system services through either the passed Context or the application instance from
 * MyApplication. The size constants are computed from the screen width when the class is first
 * loaded, and scaleSize uses them to fit image thumbnails into that range. The validation methods
 * compile a regular expression on each call and return whether the whole input matches. A
 * LocationListener writes the last known coordinates into two static fields.
 */
package com.dralevo.squaredance.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {
    /**
     * Computed once, at class load, as 40% and 11% of the screen width, so
     * MyApplication.getInstance() must already return the application when this class is first
     * touched. Example: 1080 px wide gives MAX_WIDTH 432 and MIN_WIDTH 118 (0.11 × 1080 = 118.8,
     * truncated).
     */
    public static final int MAX_WIDTH = (int) (0.4f * getScreenWidth(MyApplication.getInstance()));
    public static final int MIN_WIDTH = (int) (0.11f * getScreenWidth(MyApplication.getInstance()));

    /**
     * The height bounds reuse the width bounds, so thumbnails fit inside a square box.
     */
    public static final int MAX_HEIGHT = MAX_WIDTH;
    public static final int MIN_HEIGHT = MIN_WIDTH;

    // 获取缩放图尺寸
    public static ImageSize scaleSize(ImageSize size) {
        // The longer side is set to the maximum and the shorter side keeps the aspect ratio, but
        // it never drops below the minimum. With MAX 432 and MIN 118, a 1000×500 image gives
        // 432×216, and a 4000×200 image gives 432×118, because 21.6 is raised to the minimum. A
        // null size or a zero side gives a 432×432 square.
        ImageSize scaleThumbSize;

        //获取原图宽高
        int imageWidth = 0;
        int imageHeight = 0;
        if (size != null) {
            imageWidth = size.width;
            imageHeight = size.height;
        }

        //根据原图宽高获取缩放图宽高
        if ((imageWidth == 0) || (imageHeight == 0)) {
            //无相关数据时，采用默认宽高
            scaleThumbSize = new ImageSize(MAX_WIDTH, MAX_HEIGHT);
        } else {
            int scaledWidth, scaledHeight;
            if (imageWidth >= imageHeight) {
                scaledWidth = MAX_WIDTH;
                scaledHeight = (int) Math.max(MIN_HEIGHT, (double) imageHeight / (double) imageWidth * MAX_WIDTH);
            } else {
                scaledHeight = MAX_HEIGHT;
                scaledWidth = (int) Math.max(MIN_WIDTH, (double) imageWidth / (double) imageHeight * MAX_HEIGHT);
            }
            scaleThumbSize = new ImageSize(scaledWidth, scaledHeight);
        }
        return scaleThumbSize;
    }

    public static String addMarkSuffix(String originalImgUrl) {
        String markImgUrl = null;
        if (StringUtil.isEmpty(originalImgUrl)) {
            return markImgUrl;
        }

        String markSuffix = "@mk";
        int markIndex = originalImgUrl.indexOf("@mk");
        if (markIndex == -1) {
            markImgUrl = originalImgUrl + markSuffix;
        } else {
            markImgUrl = originalImgUrl.substring(0, markIndex + markSuffix.length());
        }
        return markImgUrl;
    }

    public static String stripMarkSuffix(String originalImgUrl) {
        String imgUrl = null;
        if (StringUtil.isEmpty(originalImgUrl)) {
            return imgUrl;
        }

        int markIndex = originalImgUrl.indexOf("@mk");
        if (markIndex != -1) {
            imgUrl = originalImgUrl.substring(0, markIndex);
        } else {
            imgUrl = originalImgUrl;
        }
        return imgUrl;
    }

    //提取六位数字
    public static String extractSixDigits(String msgContent) {
        String msgDigit = "";
        // Runs may contain dots as well as digits, and the last run of exactly six characters
        // wins: "code 123456 or 654321" yields "654321". If no run has length 6, the result is "".
        Pattern myPattern = Pattern.compile("[0-9\\.]+");
        Matcher matcher = myPattern.matcher(msgContent);
        while (matcher.find()) {
            if (matcher.group().length() == 6) {
                System.out.print(matcher.group());
                msgDigit = matcher.group();
            }
        }
        return msgDigit;
    }

    //判断身份证号码
    public static boolean isIdCardNumber(String idCardNumber) {
        // Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by X or x; nothing
        // else, such as a checksum, is verified.
        String idNumberPattern = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";
        Pattern idNumberPat = Pattern.compile(idNumberPattern);
        Matcher idNumberMat = idNumberPat.matcher(idCardNumber);
        return idNumberMat.matches();
    }

    //去除特殊字符
    public static String removeSpecialChars(String sourceStr) {
        // Removes every character in the set, ASCII and full-width punctuation alike, then trims
        // surrounding whitespace.
        String regEx = "[`~!@#$%^&*()+=|{}''\\[\\]<>/?~@#￥%……&*（）——+|{}【】‘”“’]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(sourceStr);
        return m.replaceAll("").trim();
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String number) {
        // Exactly 11 digits, with 1 first and 3 to 8 second, such as "13812345678".
        String num = "^1[3-8]\\d{9}$";
        Pattern p = Pattern.compile(num);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 验证手机格式 可有+86或者0086开头
     */
    public static boolean isMobileNumberWithPrefix(String num) {
        // The same 11-digit rule, optionally preceded by "+86" or "0086"; other prefixes or
        // separators fail.
        String mobile86 = "^((\\+86)?|(0086)?)1[3-8]\\d{9}$";
        Pattern p = Pattern.compile(mobile86);
        Matcher m = p.matcher(num);
        return m.matches();
    }

    // 判断app是否在后台运行
    public static boolean isAppInBackground(Context context) {
        // Only the single top task is inspected. The app counts as in the background only when
        // that task's top activity belongs to another package; an empty task list gives false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName cn = taskList.get(0).topActivity;
            if (!cn.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断屏幕是否处于锁定状态
     *
     * @param context
     * @return true:锁屏,false:解锁
     */
    public static boolean isScreenLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    /**
     * 获取当前版本名称
     */
    public static String getVersionName(Context context) {
        // "0.0" is returned when the package lookup fails.
        String version = "0.0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return version;
    }

    /**
     * 获取当前安装版本号
     */
    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return version;
    }

    /**
     * 扩散性好、加密快、产生固定长度(128bits)的摘要
     */
    public static String md5(String string) {
        try {
            // string.getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that encoding. The result is 32 lowercase hex characters, or "" when MD5
            // is unavailable.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            return bytesToHex(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            return "";
        }
    }

    // 用于计算Hash值
    private static String bytesToHex(MessageDigest md) {
        StringBuilder sb = new StringBuilder();
        // Each byte gives two hex digits, high nibble first; masking with 0xf drops sign
        // extension, so byte -1 (0xFF) gives "f" then "f", and 0x0A gives "0a", keeping leading
        // zeros.
        for (byte b : md.digest()) {
            sb.append(Integer.toHexString((b >> 4) & 0xf));
            sb.append(Integer.toHexString(b & 0xf));
        }
        return sb.toString();
    }

    public static SpannableString highlightText(String originalStr, String filterStr) {
        if (originalStr == null) {
            originalStr = "";
        }
        SpannableString resultText = new SpannableString(originalStr);

        // Only the first occurrence is coloured: "dance class" with filter "class" colours
        // characters 6 to 11. A null or empty filter, or no match, leaves the text plain.
        if (filterStr != null && filterStr.length() > 0) {
            int start = originalStr.indexOf(filterStr);
            if (start >= 0) {
                // With SPAN_EXCLUSIVE_INCLUSIVE, text typed right after the match takes the
                // colour, while text inserted before it does not.
                resultText.setSpan(new ForegroundColorSpan(0xFFCD3436), start, start + filterStr.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return resultText;
    }

    /**
     * @return 0：没网络，1：WIFI网络，2：其他网络
     */
    public static int getNetworkType() {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return netType;
        }
        // Any available network whose type name is not exactly "WIFI" counts as 2, including
        // Ethernet.
        if ("WIFI".equals(networkInfo.getTypeName())) {
            netType = 1;
        } else {
            netType = 2;
        }
        return netType;
    }


    /**
     * Returns "" with no available network. Otherwise, non-mobile networks return the type name,
     * such as "WIFI". Mobile networks are reduced to "3G", "4G" or "2G" by subtype; unknown or
     * unlisted subtypes keep the type name.
     */
    public static String getNetworkTypeName() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String netType = "";
        if (networkInfo != null && networkInfo.isAvailable()) {
            netType = networkInfo.getTypeName();
        } else {
            return netType;
        }

        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    break;
            }
        }

        return netType;
    }

    /**
     * 获取本地ip地址
     */
    public static String getLocalIpAddress() {
        final String llocalIpAddress = "127:0:0:1";
        String localIpAddress = llocalIpAddress;

        try {
            // Only the first non-loopback address decides the result: when it is a valid dotted
            // IPv4 string it is returned, and otherwise, such as for an IPv6 address, the default
            // is returned without checking later interfaces. With no non-loopback address, or on
            // an exception, the default value is also returned.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        localIpAddress = inetAddress.getHostAddress();
                        if (isValidIpAddress(localIpAddress)) {
                            return localIpAddress;
                        }
                        return llocalIpAddress;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(ex);
        }
        return localIpAddress;
    }

    // 判断网络是否连接
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // Having an active network that reports itself available is enough; actual internet reach
        // is not tested.
        if (networkInfo != null && networkInfo.isAvailable()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    // 手机号码
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        // Returns "" when no SIM is detected, before the telephony service is queried.
        if (!DeviceUtil.hasSim(context)) {
            return phoneNumber;
        }
        TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String tempNumber = phoneManager.getLine1Number();
            String local = tempNumber == null ? null : tempNumber.replace("+86", "");
            // The emptiness check comes first, so local is never dereferenced while null. A number
            // is kept only if it contained "+86" and leaves 11 characters once that is removed,
            // not all zeros: "+8613812345678" becomes "13812345678".
            if (!TextUtils.isEmpty(tempNumber) && tempNumber.contains("+86")
                    && local.length() == 11
                    && !local.equals("00000000000")) {
                phoneNumber = local;
            }
        } catch (Throwable e) {
        }
        return phoneNumber != null ? phoneNumber : "";
    }

    // Mac地址
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getMacAddress();
    }

    // device_id
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back from the telephony device id to ANDROID_ID, and then to "0", so the result is
        // never null or empty.
        String telephonyDeviceId = tm.getDeviceId();
        if (telephonyDeviceId == null) {
            telephonyDeviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(telephonyDeviceId)) {
            telephonyDeviceId = "0";
        }
        return telephonyDeviceId;
    }

    // 手机型号
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    // sdk版本号
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    // os版本号
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getActivityScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads metrics through the activity's window, while getScreenWidth below goes through the
        // application context.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager WM = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager WM = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static String getDiskCacheDir(Context context) {
        // Callers get a path string, not a File, and this method does not create the directory.
        String cachePath;
        // The external cache directory is used when storage is mounted or not removable and that
        // directory is available; otherwise the internal cache directory is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Overwritten by locationListener on every non-null fix; both start at 0.0 until the first
     * update arrives.
     */
    private static double longitude, latitude; // 经度,纬度

    /**
     * Null locations are ignored, and provider changes are only logged. The listener works only
     * once it is registered with a location provider.
     */
    static LocationListener locationListener = new LocationListener() {

        // 位置发生改变后调用
        public void onLocationChanged(Location location) {
            if (location != null) {
                Logger.d("Map", "坐标改变时: " + location.getLatitude() + " Lng: "
                        + location.getLongitude());
                latitude = location.getLatitude(); // 纬度
                longitude = location.getLongitude(); // 经度
            }
        }


        // provider失效时调用
        public void onProviderDisabled(String provider) {
            Logger.d("Utils", "GPS被关闭" + provider);
        }

        // provider启用时调用
        public void onProviderEnabled(String provider) {
            Logger.d("Utils", "GPS被打开" + provider);
        }

        // provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public static String getSimOperatorName() {
        TelephonyManager manager = (TelephonyManager) MyApplication.getInstance().
                getSystemService(Context.TELEPHONY_SERVICE);
        // Maps a few fixed operator codes to short names; any other code, and a null operator,
        // give "OTHER".
        String sim = manager.getSimOperator();
        if (sim != null) {
            String name = "OTHER";
            if (sim.equals("46000") || sim.equals("46002")) {
                name = "CMCC";
            }
            else if (sim.equals("46001")) {
                name = "CUCC";
            }
            else if (sim.equals("46003")) {
                name = "CTC";
            }
            return name;
        } else {
            return "OTHER";
        }
    }

    /**
     * 是否含有表情符
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        boolean isEmoji = false;
        for (int i = 0; i < len; i++) {
            char hs = source.charAt(i);
            Logger.d("checkValidContext", hs + " = " + (int) hs);
            if (hs >= '\ud83c' && hs <= '\ud83e') {
                isEmoji = true;
                break;
            }
        }
        return isEmoji;
    }


    /**
     * 检测String是否是IP
     */
    public static boolean isValidIpAddress(String value) {
        int end = value.length();
        if (end < 7 || end > 15) return false;
        if ("".equals(value)) {
            return false;
        } else {
            Pattern pat = Pattern
                    .compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
            Matcher mat = pat.matcher(value);
            return mat.matches();
        }
    }

    /**
     * 判断设备是否是平板
     */
    public static boolean isTablet(Context context) {
        // Masks the size bits out of screenLayout, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isMicrophoneAvailable() {
        boolean isGood = true;
        AudioRecord ar = null;
        try {
            // Opens a real 22050 Hz, mono, 16-bit recorder and starts it. If the recorder stays
            // stopped, the microphone is treated as busy or denied.
            int minbuffersize = AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minbuffersize);
            ar.startRecording();
            if (ar.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                isGood = false;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        } finally {
            // Releasing in finally frees the recorder on every path, including the early return
            // from the catch block.
            if (ar != null) {
                ar.release();
            }
        }
        return isGood;
    }

}

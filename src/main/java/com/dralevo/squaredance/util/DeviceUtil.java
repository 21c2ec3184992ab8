/*
 * Static device helpers: free and total external-storage bytes from StatFs, a binary-unit size
 * formatter, telephony queries for the device id and SIM presence, and an SMS compose intent. The
 * storage methods return -1 when external storage is not mounted, so callers must treat negative
 * results as unknown before formatting them.
 */
package com.dralevo.squaredance.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.dralevo.squaredance.api.ErrorReporter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class DeviceUtil {

    /**
     * Two fixed decimal places, shared by every formatSize branch above bytes.
     */
    final static DecimalFormat sizeFormat = new DecimalFormat("0.00");

    /**
     * 获取SD卡可用空间
     *
     * @return long
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableStorage() {
        // Stays -1 when external storage is not in the MEDIA_MOUNTED state.
        long availableSize = -1;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            File sdcardDir = android.os.Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availaBlock = sf.getAvailableBlocks();
            // Both factors are long, so large volumes do not overflow int: 4096-byte blocks times
            // 1,000,000 available gives 4,096,000,000 bytes.
            availableSize = blockSize * availaBlock;
            Logger.d("availaBlock:" + availaBlock + ",blockSize:" + blockSize);
        }
        return availableSize;
    }


    /**
     * 获取SD卡全部空间
     *
     * @return long
     */
    @SuppressWarnings("deprecation")
    public static long getTotalStorage() {
        long totalSize = -1;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            File sdcardDir = android.os.Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long totalBlocks = sf.getBlockCount();
            // Same block arithmetic as getAvailableStorage, but over all blocks rather than only
            // the available ones.
            totalSize = blockSize * totalBlocks;
            Logger.d("totalBlocks:" + totalBlocks + ",blockSize:" + blockSize);
        }
        return totalSize;
    }


    // 格式化单位
    public static String formatSize(long size) {
        // Units step by 1024: 1023 gives "1023字节", 1536 gives "1.50KB", 3221225472 gives "3.00GB".
        // Negative input such as the -1 from the storage methods lands here as "-1字节".
        if (size < 1024) {
            return String.valueOf(size) + "字节";
        } else if (size >= 1024 && size < 1024 * 1024) {
            double kbsize = (double) size / 1024;
            return sizeFormat.format(kbsize) + "KB";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            double mbsize = (double) size / (1024 * 1024);
            return sizeFormat.format(mbsize) + "MB";
        } else {
            double gbsize = (double) size / (1024 * 1024 * 1024);
            return sizeFormat.format(gbsize) + "GB";
        }
    }

    /**
     * 获取设备的唯一标识，基于IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 设备是否转入sim卡
     *
     * @return true 成功检测出手机卡的状态   false 没检测到手机卡存在
     */
    public static boolean hasSim(Context context) {
        // Starts true, so any exception and any SIM state other than SIM_STATE_ABSENT,
        // SIM_STATE_UNKNOWN included, count as a SIM being present.
        boolean flag = true;
        TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyManager.SIM_STATE_ABSENT
                    == tm.getSimState()) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return flag;
    }

    /**
     * Use an intent to SMS.
     */
    public static void sendSms(Context context, String body, List<String> phones) {
        // Numbers are joined with ";": ["10086", "10010"] gives "smsto:10086;10010", while a null
        // or empty list gives "smsto:" with no recipient.
        StringBuilder phoneBuilder = new StringBuilder();
        if (phones != null) {
            for (int i = 0; i < phones.size(); i++) {
                String phoneNum = phones.get(i);
                if (i == 0) {
                    phoneBuilder.append(phoneNum);
                } else {
                    phoneBuilder.append(";").append(phoneNum);
                }
            }
        }
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + phoneBuilder));
        smsIntent.putExtra("sms_body", body);
        context.startActivity(smsIntent);
    }
}

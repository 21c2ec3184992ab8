/*
 * Watches SMS changes and forwards a digit code. On each change it reads the inbox newest first.
 * It takes the first message dated later than five minutes before startTime that holds a run of 4
 * to 6 digits. That run is sent to the handler as a message with what 100.
 */
package com.dralevo.squaredance.observer;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dralevo.squaredance.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 短信ContentObserver
 * @ClassName: SmsObserver
 * <p/>
 */
public class SmsObserver extends ContentObserver {

    /**
     * Defaults to construction time; setStartTime moves the accepted window.
     */
    private long startTime = System.currentTimeMillis();
    Handler handler = null;

    public SmsObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"date", "body"}, null, null, "date desc"); // 按时间倒序排序短信数据库
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (cursor.getColumnCount() <= 0)
                    continue;
                String content = cursor.getString(cursor.getColumnIndex("body"));
                long date = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
                // 5*60*1000 = 300000 ms: with startTime 1,000,000, rows dated 700,000 or earlier
                // are skipped, but scanning continues.
                if (date <= startTime - 5 * 60 * 1000)
                    continue;
                String code = extractCode(content);
                if (code == null || code.length() == 0)
                    continue;
                Message message = Message.obtain();
                message.what = 100;
                message.obj = code;
				handler.sendMessage(message);
                // Because rows come newest first, stopping here sends only the newest matching
                // code.
                break;
            }
        }
        // The cursor is closed on every API level, including when it is empty.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the first run of 4 to 6 digits, taking up to 6: "code 12345678" gives "123456", and
     * text with no such run gives null.
     */
    private String extractCode(String content) {
        // 创建一个Pattern,一个Pattern是一个正则表达式经编译后的表现模式
        Pattern p = Pattern.compile("[0-9]{4,6}");
        // 一个Matcher对象是一个状态机器，它依据Pattern对象做为匹配模式对字符串展开匹配检查
        Matcher m = p.matcher(content);
        // 如果找到了
        if (m.find()) {
            // 返回匹配到的验证码
            return m.group();
        }
        return null;
    }
}

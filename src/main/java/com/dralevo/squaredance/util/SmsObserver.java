/*
 * When the SMS content provider reports a change, reads one message from it and writes the
 * six-character number in its body into the given EditText. onChange runs the query and fills the
 * field, and extractCode does the matching. extractCode can also be called on its own.
 */
package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.dralevo.squaredance.api.ErrorReporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {

    private EditText editText;
    private Activity activity;

    public SmsObserver(Handler handler, EditText edt, Activity mActivity) {
        super(handler);
        this.editText = edt;
        this.activity = mActivity;
    }

    // 声明一个常量，用来获取短信箱中的所短信
    private static final Uri SMS_INBOX = Uri.parse("content://sms/");

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
            ContentResolver cr = activity.getContentResolver();
            String[] projection = new String[]{"address",// 手机号
                    "date",// 发送时间
                    "type",// 类型 1是接收到的，2是已发出
                    "body"// 内容
            };
            // Queries every SMS row with no selection and no sort order, and the first row of the
            // cursor is taken as the message to read.
            Cursor cusor = cr.query(SMS_INBOX, projection, null, null, null);
            try {
                // A null cursor, or one with no rows, makes these calls throw. The exception goes
                // to ErrorReporter below and the EditText keeps its old text.
                cusor.moveToFirst();
                cusor.getString(0);
                String body = cusor.getString(3);
                editText.setText(extractCode(body));
            } finally {
                cusor.close();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }


    /**
     * Returns the last run of digits and dots that is exactly six characters long, or an empty
     * string if there is none. For example, "code 123456, ref 7890" gives "123456". "1.2345" also
     * counts, because dots are matched too.
     */
    public String extractCode(String content) {
        Pattern p = Pattern.compile("[0-9\\.]+");
        Matcher m = p.matcher(content);
        String s = "";
        while (m.find()) {
            if (m.group().length() == 6) {
                System.out.print(m.group());
                s = m.group();
            }
        }
        return s;
    }
}

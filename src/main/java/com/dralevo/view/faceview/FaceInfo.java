/*
 * Holds one face's image resource, its one-character inline text and its braced tag, plus a check
 * for tag-like text.
 */
package com.dralevo.view.faceview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情实体类
 *
 */
public class FaceInfo {
    public int drawableId = 0;// 图片资源id
    public String faceText = "";// 插入编辑框的字符，编码为 61696 + 序号
    public String faceTag = "";// 表情标签，格式为 {序号}

    public static boolean containsFaceTag(CharSequence src) {
        // Matches two or three digits between braces, such as {12} or {105} but not {5}; it checks
        // only the pattern, not whether a face with that serial exists.
        String pattern = "\\{[0-9]{2,3}\\}";
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(src);
        return m.find();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        return sb.append("FaceInfo [").append("drawableId=").append(drawableId).append(", faceText=").append(faceText).append("]").toString();
    }
}

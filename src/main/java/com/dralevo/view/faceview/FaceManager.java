/*
 * Singleton that places a FaceSpan image over each occurrence of a face's inline text in a
 * Spannable. applyFaces only adds spans and suits fresh text such as a TextView's copy.
 * refreshFaces first removes every FaceSpan, so it can run after each edit without stacking
 * images.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.text.Spannable;

import java.util.ArrayList;

/**
 * 表情管理类。 使用时只需要通过StaticRichTextView或StaticRichEditText展示或者编辑即可。
 *
 */
public class FaceManager {

    private static FaceManager instance;

    private FaceManager() {
    }

    public static synchronized FaceManager getInstance() {
        if (instance == null) {
            instance = new FaceManager();
        }
        return instance;
    }

    /**
     * 插入表情到Spannable模式
     *
     * @param context   上下文
     * @param spannable 当前spannable
     * @param faceSize  表情尺寸
     */
    public void applyFaces(Context context, Spannable spannable, int faceSize) {
        // 取表情内容
        ArrayList<FaceInfo> faceInfos = FaceUtils.getFaceInfos();
        String content = spannable.toString();
        for (FaceInfo fi : faceInfos) {
            // Each search starts at the end of the previous match, so matches never overlap and
            // the loop ends when indexOf returns -1; the same face twice yields two spans.
            int start = content.indexOf(fi.faceText);
            while (start >= 0) {
                spannable.setSpan(new FaceSpan(context, fi.drawableId, faceSize), start, start + fi.faceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = content.indexOf(fi.faceText, start + fi.faceText.length());
            }
        }
    }

    /**
     * 刷新表情Spannable
     *
     * @param context   上下文
     * @param spannable 当前spannable
     * @param faceSize  表情尺寸
     */
    public void refreshFaces(Context context, Spannable spannable, int faceSize) {
        // Removing first keeps one span per occurrence; otherwise each text change would add
        // another span over the same character.
        FaceSpan[] oldSpans = spannable.getSpans(0, spannable.length(), FaceSpan.class);
        for (int i = 0; i < oldSpans.length; i++) {
            spannable.removeSpan(oldSpans[i]);
        }
        ArrayList<FaceInfo> faceInfos = FaceUtils.getFaceInfos();
        String content = spannable.toString();
        for (FaceInfo fi : faceInfos) {
            int start = content.indexOf(fi.faceText);
            while (start >= 0) {
                spannable.setSpan(new FaceSpan(context, fi.drawableId, faceSize), start, start + fi.faceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = content.indexOf(fi.faceText, start + fi.faceText.length());
            }
        }
    }
}

/*
 * Attaches a FaceSpan, sized by the caller, over every occurrence of each face character from
 * FaceHelper's list in any Spannable. The helper is a lazily created singleton behind a
 * synchronized getter. processStaticEditText differs only in first removing the FaceSpans already
 * present, so text that is edited and processed again does not collect duplicate spans.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.text.Spannable;

import java.util.ArrayList;

/**
 * 富文本算法类
 */
public class RichTextHelper
{
    private RichTextHelper()
    {
    }
    
    private static RichTextHelper richTextHelper = null;
    
    public static synchronized RichTextHelper getRichTextHelper()
    {
        if (richTextHelper == null)
        {
            richTextHelper = new RichTextHelper();
        }
        return richTextHelper;
    }
    
    public void processStaticRichText(Context context, Spannable text, int faceSize)
    {
        ArrayList<FaceInfo> faceList = FaceHelper.getFaceInfoList();
        for (FaceInfo faceInfo : faceList)
        {
            // The next search starts right after the current match, so each occurrence gets one
            // span; the string is rebuilt from the Spannable at every step.
            for (int pos = text.toString().indexOf(faceInfo.faceText); pos >= 0; pos = text.toString().indexOf(faceInfo.faceText, pos + faceInfo.faceText.length()))
            {
                text.setSpan(new FaceSpan(context, faceInfo.drawableId, faceSize), pos, pos + faceInfo.faceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    public void processStaticEditText(Context context, Spannable text, int faceSize)
    {
        //自定义图片表情Span
        FaceSpan[] faceSpans = text.getSpans(0, text.length(), FaceSpan.class);
        // Clearing the old spans first keeps repeated calls from stacking images on the same
        // characters.
        for (int i = 0; i < faceSpans.length; i++)
        {
            text.removeSpan(faceSpans[i]);
        }
        
        ArrayList<FaceInfo> faceList = FaceHelper.getFaceInfoList();
        for (FaceInfo faceInfo : faceList)
        {
            for (int pos = text.toString().indexOf(faceInfo.faceText); pos >= 0; pos = text.toString().indexOf(faceInfo.faceText, pos + faceInfo.faceText.length()))
            {
                text.setSpan(new FaceSpan(context, faceInfo.drawableId, faceSize), pos, pos + faceInfo.faceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
   
}

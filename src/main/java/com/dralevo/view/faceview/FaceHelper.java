/*
 * Builds, once, a list pairing each entry of the face string array with a brace-wrapped tag, a
 * one-character face text and a mipmap id, and converts strings between tag form and character
 * form using that list. The list and both pixel sizes are cached in static fields filled on first
 * use, so every later call reuses them. getFaceText and getTransferText do opposite replacements
 * over the same list, and the span helpers look for the character form.
 */
package com.dralevo.view.faceview;

import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ResourceUtil;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.ArrayList;

/**
 * 表情转换
 */
public class FaceHelper
{
    /**
     * Filled lazily by getFaceInfoList; null means the list has not been built yet.
     */
    private static ArrayList<FaceInfo> faceInfoList = null;
    /**
     * Pixel sizes cached after the first dp conversion; zero means not yet computed.
     */
    private static int faceSize = 0;
    private static int faceSizeLarge = 0;
    
    public static int getFaceSize()
    {
        if (faceSize == 0)
        {
            faceSize = ViewUtils.dpToPx(MyApplication.getInstance(), 23f);
        }
        return faceSize;
    }
    
    public static int getFaceLargeSize()
    {
        if (faceSizeLarge == 0)
        {
            faceSizeLarge = ViewUtils.dpToPx(MyApplication.getInstance(), 28.5f);
        }
        return faceSizeLarge;
    }
    
    public int getFaceCount()
    {
        return MyApplication.getInstance().getResources().getStringArray(R.array.face).length;
    }
    
    /**
     * 获取face表情信息列表
     */
    public static ArrayList<FaceInfo> getFaceInfoList()
    {
        if (faceInfoList == null)
        {
            faceInfoList = new ArrayList<FaceInfo>();
            
            String[] faceArr = MyApplication.getInstance().getResources().getStringArray(R.array.face);
            
            for (String faceStr : faceArr)
            {
                FaceInfo face = new FaceInfo();
                
                // The number is everything after the first five characters of the resource name,
                // and it feeds both the tag and the character code.
                String number = faceStr.substring(5);
                        
                face.faceTag = wrapFaceText(number);
                // Example: number "001" parses to 1, giving tag "{001}" and the single character
                // 0xF101; parseInt drops leading zeros, so the tag keeps them while the code does
                // not.
                face.faceText = String.valueOf((char) (0xF100 + Integer.parseInt(number)));
                face.drawableId = ResourceUtil.getMipmapId(MyApplication.getInstance(), faceStr);
                
                faceInfoList.add(face);
            }
        }
        
        return faceInfoList;
    }
    
    /**
     * 转换识别字符为表情文字
     * @param transferText 如 {001}{091}{099}
     */
    public static String getFaceText(String transferText)
    {
        // Null or empty input yields "" rather than null.
        if (TextUtils.isEmpty(transferText))
        {
            return "";
        }
        
        ArrayList<FaceInfo> faceList = getFaceInfoList();
        
        if (FaceInfo.containsFaceTag(transferText))
        {
            for (FaceInfo faceInfo : faceList)
            {
                // Each pass replaces every occurrence of one tag, and the loop stops early once
                // containsFaceTag no longer reports a tag.
                transferText = transferText.replace(faceInfo.faceTag, faceInfo.faceText);
                
                if (!FaceInfo.containsFaceTag(transferText))
                {
                    break;
                }
            }
        }
        
        return transferText;
    }
    
    /**
     * 转换表情文字为识别字符
     */
    public static String getTransferText(String faceText)
    {
        if (TextUtils.isEmpty(faceText))
        {
            return "";
        }
        
        ArrayList<FaceInfo> faceList = getFaceInfoList();
        
        for (FaceInfo faceInfo : faceList)
        {
            // There is no early exit here, so every entry in the list is tried against the whole
            // string.
            faceText = faceText.replace(faceInfo.faceText, faceInfo.faceTag);
        }
        
        return faceText;
    }
    
    private static String wrapFaceText(String number)
    {
        return new StringBuffer("{").append(number).append("}").toString();
    }
}

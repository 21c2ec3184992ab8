/*
 * Builds and caches the face list from the face string array and converts strings between inline
 * face characters, braced tags and a plain placeholder. getFaceInfos is the one list that
 * FaceContainer, FaceManager and the converters share; it is built on first use and then reused.
 * Face size is likewise computed once from 28.5 dp.
 */
package com.dralevo.view.faceview;

import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ResourceUtil;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.ArrayList;

/**
 * 表情工具类，用于组织表情相关的方法
 *
 */
public class FaceUtils {
    /**
     * 表情实体列表
     */
    private static ArrayList<FaceInfo> faceInfos;

    private static int faceSizeCache = 0;

    /**
     * 表情尺寸缓存
     */
    private static int faceSize = 0;

    /**
     * 获取表情的尺寸
     *
     * @return 表情尺寸
     */
    public static int getFaceSize() {
        if (faceSize == 0) {
            faceSize = ViewUtils.dpToPx(MyApplication.getInstance(), 28.5f);

        }
        return faceSize;
    }

    /**
     * 获取所有表情列表
     *
     * @return 表情列表
     */
    public static ArrayList<FaceInfo> getFaceInfos() {
        // Each array entry is also the mipmap name, and the text after its first five characters
        // is the serial. Example: serial 12 gives tag {12} and a one-char text with code 12 +
        // 61696 = 61708. A serial that is not a number makes parseInt throw.
        if (faceInfos == null) {
            faceInfos = new ArrayList<FaceInfo>();
            String[] faces = MyApplication.getInstance().getResources().getStringArray(R.array.face);
            for (String str : faces) {
                FaceInfo info = new FaceInfo();
                String serial = str.substring(5);
                info.faceTag = wrapTag(serial);
                serial = String.valueOf((char) (Integer.parseInt(serial) + 61696));

                info.faceText = serial;
                info.drawableId = ResourceUtil.getMipmapId(MyApplication.getInstance(), str);
                faceInfos.add(info);
            }
        }
        return faceInfos;
    }

    /**
     * 根据标签替换回表情
     *
     * @param face 表情实体字符串
     * @return 替换后的表情字符串
     */
    public static String replaceTagsWithFaceText(String face) {
        String re = "";
        if (TextUtils.isEmpty(face)) {
            re = "";
        } else {
            String content = face;
            ArrayList<FaceInfo> infos = getFaceInfos();
            // Skips all replacing when no tag-like pattern is present and stops once none remains;
            // a tag-like pattern with no matching face keeps the loop running through the whole
            // list.
            if (FaceInfo.containsFaceTag(content)) {
                for (FaceInfo ff : infos) {
                    content = content.replace(ff.faceTag, ff.faceText);
                    if (!FaceInfo.containsFaceTag(content))
                        break;
                }
            }
            re = content;
        }
        return re;
    }

    /**
     * 表情实体转字符串表情标签
     *
     * @param faceStr 表情实体字符串
     * @return 表情标签
     */
    public static String replaceFaceTextWithTags(String faceStr) {
        String re = "";
        if (TextUtils.isEmpty(faceStr)) {
            re = "";
        } else {
            String content = faceStr;
            ArrayList<FaceInfo> infos = getFaceInfos();
            // Reverse conversion with no early exit: each face's inline text is replaced by its
            // tag.
            for (FaceInfo ff : infos) {
                content = content.replace(ff.faceText, ff.faceTag);
            }
            re = content;
        }
        return re;
    }

    /**
     * 拼接标签格式方法
     *
     * @param serial 表情下标
     * @return 表情标签
     */
    private static String wrapTag(String serial) {
        StringBuffer sb = new StringBuffer();
        return sb.append("{").append(serial).append("}").toString();
    }

    /**
     * 将表情标签替换为"[表情]"
     *
     * @param face 含表情标签的字符串
     * @return 替换后的字符串
     */
    public static String stripFaceTags(String face) {
        String re = "";
        if (TextUtils.isEmpty(face)) {
            re = "";
        } else {
            String content = face;
            ArrayList<FaceInfo> infos = getFaceInfos();
            // Same early-exit loop as replaceTagsWithFaceText, but each tag becomes the literal
            // text [表情].
            if (FaceInfo.containsFaceTag(content)) {
                for (FaceInfo ff : infos) {
                    content = content.replace(ff.faceTag, "[表情]");
                    if (!FaceInfo.containsFaceTag(content))
                        break;
                }
            }
            re = content;
        }
        return re;
    }
}

/*
 * Looks up a mipmap id by name in the context's package; a null or empty name throws, and an
 * unknown name gives 0.
 */
package com.dralevo.squaredance.util;

import android.content.Context;

public class ResourceUtil {

    public static int getMipmapId(Context context, String name) {
        if (StringUtil.isEmpty(name)) {
            throw new RuntimeException("string name is empty");
        }
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}

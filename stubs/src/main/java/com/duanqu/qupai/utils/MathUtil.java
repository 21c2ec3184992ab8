// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry). Written for this app,
// called members only.
package com.duanqu.qupai.utils;

public class MathUtil {

    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }
}

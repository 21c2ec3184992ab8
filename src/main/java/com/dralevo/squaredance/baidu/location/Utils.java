/*
 * Shared constants: three coordinate-type name strings and a public, non-final array of five float
 * weights.
 */
package com.dralevo.squaredance.baidu.location;

public class Utils
{
	public static final String CoorType_BD09LL = "bd09ll";
	public static final String CoorType_BD09MC = "bd09";
	public static final String CoorType_GCJ02 = "gcj02";

	public static float[] EARTH_WEIGHT = new float[] { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };
}

/*
 * Holds the app's custom message permission name as one string constant.
 */
package com.dralevo.squaredance;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.dralevo.squaredance.permission.JPUSH_MESSAGE";
	}
}

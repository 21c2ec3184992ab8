/*
 * Reads version names and checks for installed packages through PackageManager. Both lookups
 * report failures to ErrorReporter and turn them into fallback results instead of exceptions.
 */
package com.dralevo.squaredance.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dralevo.squaredance.api.ErrorReporter;

public class PackageUtils {

	public static String getAppVersionName(Context context) {
		return getPackageVersionName( context, null );
	}

	public static String getPackageVersionName( Context context, String packageName ) {
		// A null packageName means this app's own package; any lookup failure returns "" instead
		// of throwing.
		String name = packageName == null ? context.getPackageName() : packageName;
		try {
			return context.getPackageManager().getPackageInfo( name, 0 ).versionName;
		} catch (Exception e) {
            ErrorReporter.report(e);
			return "";
		}
	}

	public static boolean isPackageInstalled( Context context, String packageName ) {
		boolean isexists = false;
		// A null name gives false without a lookup. An uninstalled package also gives false, but
		// it is logged and reported as an error.
		if( packageName != null ) {
			PackageManager packageManager = context.getPackageManager();
			try {
				packageManager.getPackageInfo( packageName, 0 );
				isexists = true;
			} catch( PackageManager.NameNotFoundException e ) {
				Logger.d( "isPackageExist:" + e );
                ErrorReporter.report(e);
			}
		}
		return isexists;
	}

}

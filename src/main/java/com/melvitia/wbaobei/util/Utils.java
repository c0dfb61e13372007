/*
 * Reads a string meta-data entry declared on the manifest's application element. It returns null
 * when the package has no meta-data bundle or the lookup throws.
 */
package com.melvitia.wbaobei.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/** 清单application下的meta-data */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(name);
		} catch (Exception e) {
			return null;
		}
	}
}

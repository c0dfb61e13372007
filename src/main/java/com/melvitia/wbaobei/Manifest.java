/*
 * Holds the name of the app's custom message permission as a string constant.
 */
package com.melvitia.wbaobei;

public final class Manifest 
{
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.melvitia.wbaobei.permission.JPUSH_MESSAGE";

	}
}

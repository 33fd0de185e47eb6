package com.EldaVo.CryptoAppLite;

/**
 * Keep all the necessary references.
 */
public final class Manifest 
{
	/**
	 * Holds permission name strings as constants so callers reuse the same literal.
	 */
	public static final class permission
	{
		public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
	}
}

/*
 * Exposes the package's custom JPush message permission name as a string constant.
 */
package com.cyleno.dingxingAdmin;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.cyleno.dingxingAdmin.permission.JPUSH_MESSAGE";
	}
}

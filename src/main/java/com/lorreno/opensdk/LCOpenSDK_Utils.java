/*
 * Saved streams go to the JVM's temporary folder from java.io.tmpdir.
 */
package com.lorreno.opensdk;

public class LCOpenSDK_Utils {
	public static String getStreamSaveDirectory() {
		return System.getProperty("java.io.tmpdir");
	}
}

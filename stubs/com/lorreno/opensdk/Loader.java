// Stand-in for the SDK's native library loader: here there are no native libraries to load.
package com.lorreno.opensdk;

public class Loader {
	public static void init() {
	}
}

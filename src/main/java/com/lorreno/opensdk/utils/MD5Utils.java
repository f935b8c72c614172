/*
 * Hashes text with MD5 into a fixed 32-digit form.
 */
package com.lorreno.opensdk.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	// Lowercase hex MD5 of the UTF-8 bytes.
	public static String getMD5(String s) throws NoSuchAlgorithmException {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps a high first byte from making the number negative; %032x restores the
		// leading zeros a digest starting with 0x00 would lose.
		return String.format("%032x", new BigInteger(1, d));
	}
}

// Stand-in for the SDK's native key derivation: the key is the SHA-256 hex digest of the input.
package com.lorreno.common.crypt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Encrypter {
	private boolean mReady;

	public void initEncrypter(int mode) {
		mReady = true;
	}

	// outlen[0]: room in out, then bytes written. False when not ready or out of room.
	public boolean computeSecretKey(String in, byte[] out, int[] outlen) {
		byte[] k;
		try {
			k = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
					.digest(in.getBytes(StandardCharsets.UTF_8)))).getBytes();
		} catch (Exception e) {
			return false;
		}
		if (!mReady || k.length > outlen[0]) return false;
		System.arraycopy(k, 0, out, 0, k.length);
		outlen[0] = k.length;
		return true;
	}

	public void destroyEncrypter() {
		mReady = false;
	}
}

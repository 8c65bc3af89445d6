/*
 * Makes random upper-case hex strings from one SecureRandom shared by all callers.
 */
package com.pellavio.util;

import java.security.SecureRandom;

public class FormatUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	// n random upper-case hex digits
	public static String CreateAeskey(int n) {
		// Zero gives an empty string; a negative n throws.
		StringBuilder key = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			key.append("0123456789ABCDEF".charAt(RANDOM.nextInt(16)));
		}
		return key.toString();
	}
}

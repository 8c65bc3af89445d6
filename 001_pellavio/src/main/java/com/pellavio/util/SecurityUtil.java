/*
 * Converts text to and from standard Base64 over its UTF-8 bytes; decoding text that is not Base64
 * throws IllegalArgumentException.
 */
package com.pellavio.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SecurityUtil {

	// Text is taken and given back as UTF-8.
	public static String Base64Encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String Base64Decode(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}

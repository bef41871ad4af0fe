/*
 * Converts strings to and from Base64 of their UTF-8 bytes. Decoding throws
 * IllegalArgumentException on text that is not valid Base64.
 */
package com.pelrilor.cube.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of the UTF-8 bytes of a string.
 */
public class Codecs {

	public static String base64Encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String base64Decode(String text) {
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

}

/*
 * Stand-in for the maker's utilities library (not served by any registry): one-way encryption of passwords as the
 * lower-case hex SHA-256 digest of their UTF-8 bytes (JDK MessageDigest).
 */
package com.bt.platform.utils.security.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptionUtils {
	private static final String ALGORITHM = "SHA-256";

	private EncryptionUtils() {
	}

	/** The digest of the text, or null for null. */
	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance(ALGORITHM).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(ALGORITHM + " is not available", e);
		}
	}
}

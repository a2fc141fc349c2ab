package com.valdavia.haafez;

/**
 * The app's own scrambling of stored titles and verses. Each letter of the Arabic block is
 * moved by a fixed distance inside that block, and every other character stays as it is, so the
 * mapping works character by character: a scrambled text can be joined to another, and a
 * scrambled search text stands inside the scrambled verse that holds it. No letter becomes a
 * LIKE wildcard.
 */
public class AESHelper {

	private static final int BLOCK_START = 0x0600;
	private static final int BLOCK_SIZE = 0x100;
	private static final int SHIFT = 0x55;

	public static String defaultCostumeEncrypt(String text) {
		return shift(text, SHIFT);
	}

	public static String defaultCostumeDecrypt(String text) {
		return shift(text, BLOCK_SIZE - SHIFT);
	}

	private static String shift(String text, int by) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= BLOCK_START && c < BLOCK_START + BLOCK_SIZE) {
				c = (char) (BLOCK_START + (c - BLOCK_START + by) % BLOCK_SIZE);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}

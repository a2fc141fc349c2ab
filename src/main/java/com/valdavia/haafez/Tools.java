package com.valdavia.haafez;

/**
 * Text helpers for Persian: the letter fix, switched by enable, and Persian digits.
 */
public class Tools {

	public static boolean enable = true;

	public String fa(String text) {
		return enable ? PS.reshape(text) : text;
	}

	public static String fa_num(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + c - '0') : c);
		}
		return sb.toString();
	}
}

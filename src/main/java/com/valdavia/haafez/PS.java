package com.valdavia.haafez;

import java.util.HashMap;
import java.util.Map;

/**
 * Persian shaping: letters in their joined presentation forms, for displays that show them
 * apart.
 */
public class PS {

	private static final char HAMZA = '\u0621', LAM = '\u0644', TATWEEL = '\u0640';

	/** The letters that join only to the letter before them. */
	private static final String RIGHT_JOINING = "\u0622\u0623\u0624\u0625\u0627\u0629\u062F\u0630\u0631\u0632\u0648\u0649\u0698";

	/** The alefs that make one form with a lam before them, in the order of those forms. */
	private static final String LAM_ALEFS = "\u0622\u0623\u0625\u0627";

	/** Each letter's isolated form; its final form follows it, then its initial and medial ones. */
	private static final Map<Character, Character> ISOLATED = new HashMap<Character, Character>();

	static {
		// Presentation Forms-B holds the forms of U+0621 to U+064A in the letters' order
		char form = '\uFE80';
		for (char c = HAMZA; c <= '\u064A'; c++) {
			if (c > '\u063A' && c < '\u0641')
				continue;
			ISOLATED.put(c, form);
			form += forms(c);
		}
		// the Persian letters' forms are in Presentation Forms-A
		ISOLATED.put('\u067E', '\uFB56');
		ISOLATED.put('\u0686', '\uFB7A');
		ISOLATED.put('\u0698', '\uFB8A');
		ISOLATED.put('\u06A9', '\uFB8E');
		ISOLATED.put('\u06AF', '\uFB92');
		ISOLATED.put('\u06CC', '\uFBFC');
	}

	/** How many forms a letter has: 1 joins on neither side, 2 only to the letter before it. */
	private static int forms(char c) {
		return c == HAMZA ? 1 : RIGHT_JOINING.indexOf(c) >= 0 ? 2 : 4;
	}

	private static boolean joinsNext(char c) {
		return c == TATWEEL || ISOLATED.containsKey(c) && forms(c) == 4;
	}

	private static boolean joinsPrevious(char c) {
		return c == TATWEEL || ISOLATED.containsKey(c) && forms(c) > 1;
	}

	/** The character beside text[i] in the step's direction, past the vowel marks; 0 past the end. */
	private static char beside(String text, int i, int step) {
		for (i += step; i >= 0 && i < text.length(); i += step) {
			char c = text.charAt(i);
			if ((c < '\u064B' || c > '\u065F') && c != '\u0670')
				return c;
		}
		return 0;
	}

	public static String reshape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!ISOLATED.containsKey(c)) {
				out.append(c);
				continue;
			}
			boolean previous = forms(c) > 1 && joinsNext(beside(text, i, -1));
			int alef = c == LAM && i + 1 < text.length() ? LAM_ALEFS.indexOf(text.charAt(i + 1)) : -1;
			if (alef >= 0) {
				out.append((char) ('\uFEF5' + 2 * alef + (previous ? 1 : 0)));
				i++;
				continue;
			}
			boolean next = forms(c) == 4 && joinsPrevious(beside(text, i, 1));
			out.append((char) (ISOLATED.get(c) + (next ? (previous ? 3 : 2) : (previous ? 1 : 0))));
		}
		return out.toString();
	}
}

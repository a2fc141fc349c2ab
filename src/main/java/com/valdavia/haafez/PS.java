package com.valdavia.haafez;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Persian shaping: letters in their joined presentation forms, for displays that show them
 * apart.
 */
public class PS {

	public static String reshape(String text) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (ArabicShapingException e) {
			e.printStackTrace();
			return text;
		}
	}
}

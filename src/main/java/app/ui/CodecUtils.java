package app.ui;

/**
 * Utilities to convert character strings into T9-like digit strings or byte
 * arrays, and to compare circular orientations on the Ring.
 */
public final class CodecUtils {
	/**
	 * Circular distance between 2 orientations. The distance is 0 if
	 * orientations are equal.
	 * 
	 * @param i
	 *            a Orientation.
	 * @param j
	 *            a Orientation.
	 * @return the value of their difference.
	 */
	public static int circularDistance(final int i, final int j) {
		// Orientations wrap at 32, so the result is 0..16. For example, 30 and 2 give 28, then 32
		// - 28 = 4.
		int diff = i - j;

		if (diff < 0) {
			diff = -diff;
		}
		if (diff > 32 / 2) {
			diff = 32 - diff;
		}

		return diff;
	}

	
	/**
	 * Circular difference of two orientations.
	 * 
	 * @param i
	 *            the first orientation.
	 * @param j
	 *            the second orientation.
	 * @return the circular difference.
	 */
	public static int circularDifference(final int i, final int j) {
		// Signed shortest difference on a 32-step circle. (30, 2) gives 28, then 4, negated to -4;
		// (2, 30) gives -28 + 32 = 4.
		int diff = i - j;
		if (diff > 32 / 2) {
			diff = 32 - diff;

			if (i > 32 / 2 && j < 32 / 2) {
				diff = -diff;
			}
		}
		if (diff < -32 / 2) {
			diff += 32;
		}
		return diff;
	}

	
	/**
	 * Transform a string of characters into a string of digits for the fastest
	 * search in dictionary. Each group of letters maps to one digit, as on a
	 * phone keypad; other characters are skipped.
	 * 
	 * @param text
	 *            The input string of characters.
	 * @return the string of digits.
	 */
	public static String toT9Digits(final String text) {
		if (text == null)
			return null;

		// Lowercasing first lets uppercase letters map too. Characters in no group are skipped, so
		// the result can be shorter than the input.
		final String charset = text.toLowerCase();
		String digits = new String();
		// Letters fall into eight groups numbered 0..7. For example, "Hello" gives "21334".
		for (int i = 0; i < charset.length(); i++) {
			switch (charset.charAt(i)) {
			case 'a':
			case 'b':
			case 'c':
			case 'à':
			case 'á':
			case 'â':
			case 'ã':
			case 'ä':
			case 'å':
			case 'æ':
			case 'ç':
			case 'ā':
			case 'ă':
			case 'ą':
			case 'ć':
			case 'ĉ':
			case 'ċ':
			case 'č':
				digits = digits + "0";
				break;
			case 'd':
			case 'e':
			case 'f':
			case 'è':
			case 'é':
			case 'ê':
			case 'ë':
			case 'ð':
			case 'ď':
			case 'đ':
			case 'ē':
			case 'ĕ':
			case 'ė':
			case 'ę':
			case 'ě':
				digits = digits + "1";
				break;
			case 'g':
			case 'h':
			case 'i':
			case 'ì':
			case 'í':
			case 'î':
			case 'ï':
			case 'ĝ':
			case 'ğ':
			case 'ġ':
			case 'ģ':
			case 'ĥ':
			case 'ħ':
			case 'ĩ':
			case 'ī':
			case 'ĭ':
			case 'į':
			case 'ı':
			case 'ĳ':
				digits = digits + "2";
				break;
			case 'j':
			case 'k':
			case 'l':
			case 'ĵ':
			case 'ķ':
			case 'ĸ':
			case 'ĺ':
			case 'ļ':
			case 'ľ':
			case 'ŀ':
			case 'ł':
				digits = digits + "3";
				break;
			case 'm':
			case 'n':
			case 'o':
			case 'ñ':
			case 'ò':
			case 'ó':
			case 'ô':
			case 'õ':
			case 'ö':
			case 'ø':
			case 'ń':
			case 'ņ':
			case 'ň':
			case 'ŉ':
			case 'ŋ':
			case 'ō':
			case 'ŏ':
			case 'ő':
			case 'œ':
				digits = digits + "4";
				break;
			case 'p':
			case 'q':
			case 'r':
			case 's':
			case 'ß':
			case 'ŕ':
			case 'ŗ':
			case 'ř':
			case 'ś':
			case 'ŝ':
			case 'ş':
			case 'š':
			case 'ſ':
			case 'ș':
				digits = digits + "5";
				break;
			case 't':
			case 'u':
			case 'v':
			case 'ù':
			case 'ú':
			case 'û':
			case 'ü':
			case 'ţ':
			case 'ť':
			case 'ŧ':
			case 'ũ':
			case 'ū':
			case 'ŭ':
			case 'ů':
			case 'ű':
			case 'ų':
			case 'ț':
				digits = digits + "6";
				break;
			case 'w':
			case 'x':
			case 'y':
			case 'z':
			case 'ý':
			case 'þ':
			case 'ÿ':
			case 'ŵ':
			case 'ŷ':
			case 'ź':
			case 'ż':
			case 'ž':
				digits = digits + "7";
				break;
			default:
				break;
			}
		}

		return digits;
	}
	
	
	/**
	 * Transform a string of characters into an array of bytes. Can be used in
	 * dictionary multi-letter search.
	 * 
	 * @param text
	 *            the characters to compress.
	 * @return the array of compressed bytes.
	 */
	public static byte[] toT9Bytes(final String text) {
		if (text == null)
			return null;

		final String str = text.toLowerCase();
		// Sized for the worst case of every character mapping to one byte; j counts the bytes
		// written.
		byte t9code[] = new byte[str.length()];
		int j = 0;

		for (int i = 0; i < str.length(); i++) {
			switch (str.charAt(i)) {
			case 'a':
			case 'b':
			case 'c':
			case 'à':
			case 'á':
			case 'â':
			case 'ã':
			case 'ä':
			case 'å':
			case 'æ':
			case 'ç':
			case 'ā':
			case 'ă':
			case 'ą':
			case 'ć':
			case 'ĉ':
			case 'ċ':
			case 'č':
				t9code[j++] = 0;
				break;
			case 'd':
			case 'e':
			case 'f':
			case 'è':
			case 'é':
			case 'ê':
			case 'ë':
			case 'ð':
			case 'ď':
			case 'đ':
			case 'ē':
			case 'ĕ':
			case 'ė':
			case 'ę':
			case 'ě':
				t9code[j++] = 1;
				break;
			case 'g':
			case 'h':
			case 'i':
			case 'ì':
			case 'í':
			case 'î':
			case 'ï':
			case 'ĝ':
			case 'ğ':
			case 'ġ':
			case 'ģ':
			case 'ĥ':
			case 'ħ':
			case 'ĩ':
			case 'ī':
			case 'ĭ':
			case 'į':
			case 'ı':
			case 'ĳ':
				t9code[j++] = 2;
				break;
			case 'j':
			case 'k':
			case 'l':
			case 'ĵ':
			case 'ķ':
			case 'ĸ':
			case 'ĺ':
			case 'ļ':
			case 'ľ':
			case 'ŀ':
			case 'ł':
				t9code[j++] = 3;
				break;
			case 'm':
			case 'n':
			case 'o':
			case 'ñ':
			case 'ò':
			case 'ó':
			case 'ô':
			case 'õ':
			case 'ö':
			case 'ø':
			case 'ń':
			case 'ņ':
			case 'ň':
			case 'ŉ':
			case 'ŋ':
			case 'ō':
			case 'ŏ':
			case 'ő':
			case 'œ':
				t9code[j++] = 4;
				break;
			case 'p':
			case 'q':
			case 'r':
			case 's':
			case 'ß':
			case 'ŕ':
			case 'ŗ':
			case 'ř':
			case 'ś':
			case 'ŝ':
			case 'ş':
			case 'š':
			case 'ſ':
			case 'ș':
				t9code[j++] = 5;
				break;
			case 't':
			case 'u':
			case 'v':
			case 'ù':
			case 'ú':
			case 'û':
			case 'ü':
			case 'ţ':
			case 'ť':
			case 'ŧ':
			case 'ũ':
			case 'ū':
			case 'ŭ':
			case 'ů':
			case 'ű':
			case 'ų':
			case 'ț':
				t9code[j++] = 6;
				break;
			case 'w':
			case 'x':
			case 'y':
			case 'z':
			case 'ý':
			case 'þ':
			case 'ÿ':
			case 'ŵ':
			case 'ŷ':
			case 'ź':
			case 'ż':
			case 'ž':
				t9code[j++] = 7;
				break;
			default:
				break;
			}
		}
		// Trims the array when characters were skipped. For example, "a b" fills 2 of 3 bytes and
		// returns {0, 0}.
		if (j < t9code.length) {
			byte t9code2[] = new byte[j];
			System.arraycopy(t9code, 0, t9code2, 0, j);
			return t9code2;
		} else {
			return t9code;
		}
	}

	/**
	 * Add the offset from <code>Thresholds</code> to every byte, modulo 8.
	 * 
	 * @param vector
	 *            the array of bytes to shift.
	 * @return the same array of bytes if the offset is 0, otherwise a new
	 *         array with the shifted values.
	 */
	public static byte[] shiftBytes(final byte[] vector) {
		if (vector == null || Thresholds.getOffset()== 0) {
			return vector;
		}
		final byte[] shift = new byte[vector.length];
		for (int i = 0; i < vector.length; i++) {
			// Values wrap within 0..7 for non-negative sums. Byte 6 with offset 3 gives 9 % 8 = 1.
			shift[i] = (byte) (((byte) (vector[i] + Thresholds.getOffset()))  % 8);
		}
		return shift;
	}
}

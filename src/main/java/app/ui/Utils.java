package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Utils {

	private static final Logger log = LoggerFactory.getLogger();

	/* For resource loading */
	private static final Object resourceAnchor = new Utils();

	/**
	 * Breaks <code>s</code> into tokens and returns them in an array. 
	 * Tokens are delimited by whitespace and some non-alphanumeric 
	 * runes, and are also included in the return value as their own entries.
	 */
	public static String[] tokenize(String s) {
		// Only ' ' and '\n' act as whitespace here; tabs and '\r' stay inside tokens. For example,
		// "a, b" gives ["a", ",", "b"], because the space after a delimiter is dropped.
		if (s == null) return null;
		Vector parts = new Vector();
		int lastTokenEnd = 0, i = 0;
    		for (i=0; i < s.length(); i++) {
			switch (s.charAt(i)) {
				// delimeters:
			case '\n':
				// non-alphanumerics:
			case '.': case ',': case ';': case ':': case '?': case '!':
			case '[': case ']':
			case '(': case ')':
			case '{': case '}':
				if (lastTokenEnd < i) {
					parts.addElement(s.substring(lastTokenEnd, i));
				}
				// the delimiter is a token of its own
				parts.addElement(String.valueOf(s.charAt(i)));
				lastTokenEnd = i + 1;
				break;
			case ' ':
				if (lastTokenEnd < i) {
					parts.addElement(s.substring(lastTokenEnd, i));
				} else {
					// a leading space or two whitespaces in a row, show them
					if ((i == 0) ||
					    (i > 0 && s.charAt(i-1) == ' ')) {
						// A leading space, or each space that follows another space, is kept as
						// its own " " token, so "  x" gives [" ", " ", "x"].
						parts.addElement(String.valueOf(s.charAt(i)));
					}
				}
				lastTokenEnd = i + 1;
				break;
			default:
			}
		}
		if (lastTokenEnd < s.length()) {
			parts.addElement(s.substring(lastTokenEnd));
		}
    		// An empty string yields null, not an empty array.
    		if (parts.size() > 0) {
    			String[] tokens = new String[parts.size()];
    			parts.copyInto(tokens);
    			return tokens;
    		} else return null;
	}

	/**
	 * Splits <code>s</code> at occurrences of <code>c</code>, and returns the parts in an array.
	 */
	public static String[] split(String s, char c) {
		if (s == null) return null;
		Vector parts = new Vector();
		int lastTokenEnd = 0, i = 0;
		// Adjacent or trailing separators give empty parts, so "a,,b," splits into ["a", "", "b",
		// ""] and "" gives [""].
		while ((i = s.indexOf(c, lastTokenEnd)) >= 0) {
			parts.addElement(s.substring(lastTokenEnd, i));
			lastTokenEnd = i + 1;
		}
		parts.addElement(s.substring(lastTokenEnd));
    		if (parts.size() > 0) {
    			String[] tokens = new String[parts.size()];
    			parts.copyInto(tokens);
    			return tokens;
    		} else return null;
	}

	/* Returns an int represented in big endian by <code>b</code> */
	public static final int bytesToInt(byte[] b) {
		// Only the last four bytes survive the shifts, and an empty array gives 0. For example,
		// {0x01, 0x02} gives 258.
		int ret = 0x0;
		for (int i=0; i < b.length; i++) {
			ret <<= 8;
			// The mask stops a negative byte from sign-extending and setting every higher bit.
			ret |= ((int) b[i]) & 0xFF;
		}
		return ret;
	}

	/* Returns an array of bytes, big endian */
	public static final byte[] intToBytes(int v) {
		byte[] ret = new byte[4];
		for (int i=0; i < ret.length; i++) {
			int shift = (ret.length - i - 1) * 8;
			// Masking before the unsigned shift turns 258 into {0, 0, 1, 2}, the inverse of
			// bytesToInt.
			ret[i] = (byte) ((v & (0xFF << shift)) >>> shift);
		}
		return ret;
	}

	public static String[] readResourceLines(String filename) throws IOException {
		// A null encoding means the reader uses the platform default charset.
		return readResourceLinesEncoded(filename, null);
	}

	public static String[] readResourceLinesEncoded(String filename, String encoding)
		throws IOException {
		// Names without a leading '/' resolve against the package of the anchor's class, so
		// callers pass absolute paths.
		InputStream in = resourceAnchor.getClass().getResourceAsStream(filename);
		InputStreamReader in_reader = null;
		if (encoding == null) {
			in_reader = new InputStreamReader(in);
		} else {
			in_reader = new InputStreamReader(in, encoding);
		}
		try {
			// the buffer starts at 1000 chars and doubles when one line fills it
			final int BUF_SIZE = 1000;
			int buf_len = 0;
			char[] buf = new char[BUF_SIZE];
			int numChars = 0;
			Vector lines = new Vector();
			while ((numChars = in_reader.read(buf, buf_len, buf.length - buf_len)) != -1) {
				int i = 0, lastnl = 0;
				for (i = buf_len; i < buf_len + numChars; i++) {
					// Any run of '\n' and '\r' ends a line, and lines that are empty or only
					// whitespace are dropped.
					if (buf[i] == '\n' || buf[i] == '\r') {
						String s = null;
						if (lastnl != i &&
						    !(s = new String(buf, lastnl, i-lastnl)).trim().equals("")) {
							lines.addElement(s);
						}
						i++; lastnl = i;
						while (i < buf_len + numChars && (buf[i] == '\n' || buf[i] == '\r')) {
							// skip over the '\n\r\n\r\n\r's.
							i++;
							lastnl = i;
						}
					}
				}
				if (lastnl < buf_len + numChars) {
					// we reached end of buffer without a final '\n',
					// so move the unfinished line to the front of
					// our buffer, and run again.
					int unread = numChars - lastnl;
					buf_len += unread;
					System.arraycopy(buf, lastnl, buf, 0, buf_len);
				} else {
					buf_len = 0;
				}
				if (buf_len == buf.length) {
					char[] bigger = new char[buf.length * 2];
					System.arraycopy(buf, 0, bigger, 0, buf_len);
					buf = bigger;
				}
			}
			// the last line may have no final '\n'
			if (buf_len > 0) {
				String s = new String(buf, 0, buf_len);
				if (!s.trim().equals("")) {
					lines.addElement(s);
				}
			}
			String[] stringArray = new String[lines.size()];
			lines.copyInto(stringArray);
			return stringArray;
		} finally {
			try {
				in.close();
			} catch (Exception e) { /* */ }
		}
	}

	/**
	 * Converts a <code>Vector</code> into a <code>String[]</code>. If <code>v</code> is null, returns null.
	 */
	public static String[] toStringArray(Vector v) {
		if (v == null) return null;
		String[] nl = new String[v.size()];
		v.copyInto(nl);
		return nl;
	}

	public static int[] toIntArray(Vector v) {
		if (v == null) return null;
		int[] na = new int[v.size()];
		for (int i=0; i < na.length; i++) {
			Integer I = null;
			// Null elements become 0, and an element that is not an Integer throws
			// ClassCastException.
			if ((I = (Integer) v.elementAt(i)) != null) {
				na[i] = I.intValue();
			}
		}
		return na;
	}

	/** 
	 * Returns a string representation of a byte array. If <code>b</code> has length zero,
	 * the string "[]" is returned. If <code>b</code> is null, this method returns null.
	 */
	public static String bytesToString(byte[] b) {
		if (b == null) return null;
		if (b.length == 0) return "[]";
		StringBuffer s = new StringBuffer();
		s.append("[");
		// Bytes print as signed values, so {1, (byte) 0xFF} gives "[1,-1]".
		s.append(b[0]);
		for (int i=1; i < b.length; i++) {
			s.append(",");
			s.append(b[i]);
		}
		s.append("]");
		return s.toString();
	}

	public static Image loadImage(String s) {
		Image img = null;
		try {
			// A missing image is logged and null is returned; only IOException is caught.
			img = Image.createImage(s);
		} catch (IOException e) {
			log.logError("Utils", s + " couldn't be loaded", e);
		}
		return img;
	}

	/**
	 * Loads images given by <code>s</code> into <code>Image</code>s. Returns null if 
	 * <code>s</code> is null; otherwise the length of the returned array is equal to that of 
	 * <code>s</code>. If a given image couldn't be loaded, <code>ret[i] == null</code>
	 */
	public static Image[] loadImages(String[] s) {
		if (s == null) return null;
		Image[] img_a = new Image[s.length];
		for (int i=0; i < s.length; i++) {
			try {
				img_a[i] = Image.createImage(s[i]);
			} catch (IOException e) {
				log.logError("Utils", s[i] + " couldn't be loaded", e);
			}
		}
		return img_a;
	}

}

package app.ui;

import java.util.Vector;

/** Not thread-safe */
public final class MultiTapInput extends StrokeAnalyzer {

	private char[][] keyTable = lowerTable;

	private static final char[][] lowerTable = {
		{'a', 'b', 'c'},
		{'d', 'e', 'f'},
		{'g', 'h', 'i'},
		{'j', 'k', 'l'},
		{'m', 'n', 'o'},
		{'p', 'q', 'r', 's'},
		{'t', 'u', 'v'},
		{'w', 'x', 'y', 'z'}
	};

	private static final char[][] upperTable = {
		{'A', 'B', 'C'},
		{'D', 'E', 'F'},
		{'G', 'H', 'I'},
		{'J', 'K', 'L'},
		{'M', 'N', 'O'},
		{'P', 'Q', 'R', 'S'},
		{'T', 'U', 'V'},
		{'W', 'X', 'Y', 'Z'}
	};

	private static final char[][] capitalizedTable = {
		{'A', 'b', 'c'},
		{'D', 'e', 'f'},
		{'G', 'h', 'i'},
		{'J', 'k', 'l'},
		{'M', 'n', 'o'},
		{'P', 'q', 'r', 's'},
		{'T', 'u', 'v'},
		{'W', 'x', 'y', 'z'}
	};

	private static final char[][] digitTable = {
		{'0'},
		{'1'},
		{'2'},
		{'3'},
		{'4'},
		{'5'},
		{'6', '7'},
		{'8', '9'}
	};

	private RingLayer listener;

	/** Keys touched by the stroke, in order. */
	private Vector keySequence;

	/** The key sequence as a string of digits. */
	private String keyText;

	/** Listener cannot be null. */
	public MultiTapInput(RingLayer listener) {
		this(null, listener);
	}

	private MultiTapInput(Vector points, RingLayer listener) {
		super(points);
		this.listener = listener;
	}

	public final void copyFrom(StrokeAnalyzer other) {
		this.angles = other.angles;
		this.points = other.points;
		this.kinks = other.kinks;
		this.positiveCurvature = other.positiveCurvature;
		this.negativeCurvature = other.negativeCurvature;
		this.bounds = other.bounds;
		// The copied fields share the other analyser's data, and the cached key sequence is
		// dropped so it is rebuilt from the new points.
		this.keySequence = null;
		this.keyText = null;
	}

	private final void rebuildSequence() {
		int pointCount = points.size();
		// Starting at 8, which is never recorded as a key, makes the first point on a key always
		// count.
		int lastKey = 8;
		StringBuffer digits = new StringBuffer();
		Vector sequence = new Vector();
		this.keySequence = sequence;
		for (int i=0; i < pointCount; i++) {
			Point e = (Point) points.elementAt(i);
			int key = listener.matchPoint(e);
			// Values of 8 or more are not recorded but still update lastKey, so leaving a key and
			// returning counts as a second press: keys 2, 2, none, 2 give [2, 2].
			if (key != lastKey) {
				if (key < 8) {
					sequence.addElement(new Integer(key));
					digits.append(key);
				}
				lastKey = key;
			}
		}
		this.keyText = digits.toString();
	}

	public final Vector getKeySequence() {
		// getKeySequence and getKeyDigits return the lazily built key sequence and its digit
		// string; reset and copyFrom clear this cache.
		if (keySequence == null) { rebuildSequence(); }
		return keySequence;
	}

	public final String getKeyDigits() {
		if (keySequence == null) { rebuildSequence(); }
		return keyText;
	}

	public final void reset() {
		super.reset();
		this.keySequence = null;
		this.keyText = null;
	}

	public final String getDecodedText() {
		if (keySequence == null) { rebuildSequence(); }
		int len = keySequence.size();
		StringBuffer b = new StringBuffer();
		int key, elems;
		for (int i=0; i < len; i++) {
			elems = 1;
			key = ((Integer) keySequence.elementAt(i)).intValue();
			while (i + elems < len && 
			       ((Integer) keySequence.elementAt(i + elems)).intValue()
				       == key) {
				elems++;
			}
			// elems is now the number of repeated presses of key
			elems--;
			i += elems;
			// key stays within the eight table rows because rebuildSequence records only values
			// below 8.
			int diff = elems % keyTable[key].length;
			int chunks =
				(elems / keyTable[key].length);
			for (int j=0; j < chunks; j++) {
				b.append(keyTable[key][keyTable[key].length - 1]);
			}
			b.append(keyTable[key][diff]);
		}
		// Only the capitalized table's output is passed through TextCase.capitalize.
		if (keyTable == capitalizedTable) {
			return TextCase.capitalize(b.toString());
		}
		return b.toString();
	}

	public final void useDigits() {
		keyTable = digitTable;
	}

	public final void useLowercase() {
		keyTable = lowerTable;
	}

	public final void useUppercase() {
		keyTable = upperTable;
	}

	public final void useCapitalized() {
		keyTable = capitalizedTable;
	}

	public final String getKeyLetters(int key) {
		// A key outside 0..7 throws ArrayIndexOutOfBoundsException.
		return new String(keyTable[key]);
	}
}

/*
 * Unit tests for Utils covering four jobs: tokenizing text, splitting on one delimiter, converting
 * ints to and from big-endian bytes, and reading a classpath resource as lines, with null and
 * empty inputs checked alongside ordinary ones.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Utils: tokens, parts, big-endian ints and resource lines. */
public class UtilsTest {

	@Test
	public void tokenizeKeepsPunctuationAndRepeatedSpacesAsTokens() {
		assertArrayEquals(new String[] { "a", ",", "b" }, Utils.tokenize("a, b"));
		// Whitespace is not collapsed: each space and the newline become one-character tokens.
		assertArrayEquals(new String[] { " ", " ", "x", "\n", "y", "." }, Utils.tokenize("  x\ny."));
		assertArrayEquals(new String[] { "(", "hi", ")" }, Utils.tokenize("(hi)"));
		assertNull(Utils.tokenize(""));
		assertNull(Utils.tokenize(null));
	}

	@Test
	public void splitKeepsEmptyParts() {
		// The trailing comma still yields a final empty part, which String.split would drop.
		assertArrayEquals(new String[] { "a", "", "b", "" }, Utils.split("a,,b,", ','));
		assertArrayEquals(new String[] { "" }, Utils.split("", ','));
		assertNull(Utils.split(null, ','));
	}

	@Test
	public void intsRoundTripThroughBigEndianBytes() {
		// 1 * 256 + 2 = 258; the next line shows that a byte is read unsigned, so 0xFF gives 255,
		// not -1.
		assertEquals(258, Utils.bytesToInt(new byte[] { 1, 2 }));
		assertEquals(0xFF, Utils.bytesToInt(new byte[] { (byte) 0xFF }));
		assertEquals(0, Utils.bytesToInt(new byte[0]));
		// The result is always four bytes, most significant first.
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, Utils.intToBytes(258));
		assertEquals(-5, Utils.bytesToInt(Utils.intToBytes(-5)));
	}

	@Test(timeout = 10000)
	public void resourceLinesLongerThanTheReadBufferAreReadWhole() throws Exception {
		char[] letters = new char[1500];
		Arrays.fill(letters, 'a');
		String longLine = new String(letters);
		// The file is written under target/test-classes so that it resolves as the resource
		// /long-line.txt.
		Files.write(new File("target/test-classes/long-line.txt").toPath(), (longLine + "\nb\n").getBytes("UTF-8"));
		assertArrayEquals(new String[] { longLine, "b" }, Utils.readResourceLines("/long-line.txt"));
	}
}

/*
 * Unit tests of the ring codec that need no MIDlet: distances between ring directions wrap at 32,
 * letters map to key-group digits while other characters are dropped, and shiftBytes returns the
 * same array it was given.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** CodecUtils: ring directions and key codes. */
public class CodecUtilsTest {

	@Test
	public void circularDistanceAndDifferenceWrapAtThirtyTwo() {
		assertEquals(4, CodecUtils.circularDistance(30, 2));
		assertEquals(4, CodecUtils.circularDistance(2, 30));
		// circularDifference is signed and takes the shorter way round: (30, 2) gives -4, and (20,
		// 2) gives -14 rather than 18.
		assertEquals(-4, CodecUtils.circularDifference(30, 2));
		assertEquals(4, CodecUtils.circularDifference(2, 30));
		assertEquals(-14, CodecUtils.circularDifference(20, 2));
		assertEquals(8, CodecUtils.circularDifference(16, 8));
	}

	@Test
	public void lettersMapToTheirKeyGroupAndOthersAreSkipped() {
		assertEquals("21334", CodecUtils.toT9Digits("Hello"));
		assertEquals("24445", CodecUtils.toT9Digits("\u00een. m\u00f6r"));
		assertArrayEquals(new byte[] { 6, 7, 0 }, CodecUtils.toT9Bytes("\u00fc z-a"));
		byte[] key = { 1, 2 };
		assertSame(key, CodecUtils.shiftBytes(key));
	}
}

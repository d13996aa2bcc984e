/*
 * Feeds polylines, turned into point vectors by MidletTestCase.polylinePoints, to StrokeAnalyzer.
 * The tests check the symbol it names, the quantized directions it measures, and its ring-sector
 * and corner-stroke helpers. SHAPES holds one sample stroke per template symbol.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** The recogniser with the templates of symbols.txt. */
public class StrokeAnalyzerTest {

	private static StrokeAnalyzer analyzer(int[][] polyline) {
		return new StrokeAnalyzer(MidletTestCase.polylinePoints(polyline));
	}

	@Test
	public void eachTemplateShapeIsRecognisedAsItsSymbol() {
		for (Map.Entry<String, int[][]> shape : MidletTestCase.SHAPES.entrySet()) {
			// Each sample must be recognised as its own key.
			assertEquals(shape.getKey(), analyzer(shape.getValue()).recognize());
		}
	}

	@Test
	public void smallStrokesAreDotsAndShortOnesNothing() {
		// The diagonal, about 11 pixels long, counts as the dot "<>"; a straight 14 pixel stroke
		// is too long for a dot and too short for a symbol, and an empty stroke gives null too.
		assertEquals("<>", analyzer(new int[][] { { 0, 0 }, { 8, 8 } }).recognize());
		assertNull(analyzer(new int[][] { { 0, 0 }, { 14, 0 } }).recognize());
		assertNull(new StrokeAnalyzer(new Vector()).recognize());
	}

	@Test
	public void aStrokeThatMissesTwoCriteriaOfEveryTemplateIsNotRecognised() {
		// a full circle: start and end directions of a straight line, but a turn of 32
		assertNull(analyzer(new int[][] { { 20, 0 }, { 34, 6 }, { 40, 20 }, { 34, 34 }, { 20, 40 }, { 6, 34 }, { 0, 20 },
				{ 6, 6 }, { 18, 0 } }).recognize());
	}

	@Test
	public void directionsAreThirtySecondsOfATurnAndTheRingHasEightSectors() {
		StrokeAnalyzer right = analyzer(new int[][] { { 0, 0 }, { 40, 0 } });
		// Screen y grows downward, so a rightward stroke measures 16 and an upward one 8.
		assertEquals(16, ((Integer) right.getAngles().firstElement()).intValue());
		assertEquals(8, ((Integer) analyzer(new int[][] { { 0, 40 }, { 0, 0 } }).getAngles().firstElement()).intValue());
		Point centre = new Point(100, 100);
		// Left of the centre is sector 0, above is 2 and below is 6: two sectors per quarter turn.
		assertEquals(0, StrokeAnalyzer.quantizeDirection(new Point(40, 100), centre).intValue());
		assertEquals(2, StrokeAnalyzer.quantizeDirection(new Point(100, 40), centre).intValue());
		assertEquals(6, StrokeAnalyzer.quantizeDirection(new Point(100, 160), centre).intValue());
	}

	@Test
	public void onlyStraightDiagonalStrokesAreCornerStrokes() {
		StrokeAnalyzer slash = analyzer(MidletTestCase.SHAPES.get("/"));
		// Only the straight diagonal counts as a corner stroke; the horizontal "-" and the bent
		// "^" do not.
		assertTrue(StrokeAnalyzer.isCornerStroke(slash.recognize(), slash));
		StrokeAnalyzer minus = analyzer(MidletTestCase.SHAPES.get("-"));
		assertFalse(StrokeAnalyzer.isCornerStroke(minus.recognize(), minus));
		StrokeAnalyzer caret = analyzer(MidletTestCase.SHAPES.get("^"));
		assertFalse(StrokeAnalyzer.isCornerStroke(caret.recognize(), caret));
	}
}

/*
 * Editor tests on the message page, run through the shared harness: text is written straight into
 * the page, gesture shapes are drawn centred on a word's item, and each test polls the page model
 * for the cursor, selection, style or text that the stroke or key should produce. The last test
 * checks that a word added with the v gesture is kept in a record store and is offered again after
 * the dictionary is unloaded and reloaded.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 7, 8 and 17: pen editing and keys on the message page, and the user dictionary. */
public class EditorTest extends MidletTestCase {

	/** Draws a gesture's shape centred at a point of the canvas. */
	private static void gestureAt(String symbol, int[] centre) {
		draw(centred(SHAPES.get(symbol), centre));
	}

	private static TextLine item(int index) {
		// The index counts model items, so after a leading newline the first word is item 1; the
		// cast assumes that item is a TextLine.
		return (TextLine) page().model.items.elementAt(index);
	}

	@Test
	public void aTapPlacesTheCursor() {
		write("one two three");
		int[] two = itemCentre(page(), "two");
		// The tap lands 5 pixels left of the second word's centre, and the test expects cursor
		// index 1.
		tap(two[0] - 5, two[1]);
		waitFor("cursor before two", () -> page().model.cursor == 1);
	}

	@Test
	public void aDoubleTapOpensTheWord() {
		write("one two");
		int[] two = itemCentre(page(), "two");
		tap(two[0], two[1]);
		tap(two[0], two[1]);
		waitForScreen(WordInsertBox.class);
		assertEquals("two", ((WordInsertBox) current()).getString());
	}

	@Test
	public void aCaretPastesAtItsPlace() {
		write("one two");
		// Selecting item 0 and copying puts the first word on the clipboard; the caret drawn 40
		// pixels right of the second word and 15 below it pastes the word at the end.
		page().model.setSelection(new ItemRange(0, 0));
		page().model.copy();
		int[] two = itemCentre(page(), "two");
		gestureAt("^", new int[] { two[0] + 40, two[1] + 15 });
		waitForPage("one two one");
	}

	@Test
	public void bracketsSelectTheLinesTheySpan() {
		write("one two\nthree\n\n\n\n\nfour");
		int[] one = itemCentre(page(), "one");
		// The bracket is drawn 20 pixels below the first word; the selection must start at item 0
		// and take in the first two lines but not the last word.
		gestureAt("[", new int[] { one[0], one[1] + 20 });
		waitFor("selection", () -> page().model.getSelection().first == 0);
		String selected = page().model.getSelectedText();
		assertTrue(selected, selected.startsWith("one two\nthree") && !selected.contains("four"));
	}

	@Test
	public void strokesOnAWordRestyleIt() {
		write("\ninformation technology");
		gestureAt("B", itemCentre(page(), "information"));
		// Each wait checks one Font style bit of item 1 through TextCase, so a style gesture that
		// hits the wrong item times out here.
		waitFor("bold", () -> TextCase.isBold(item(1).fontStyle));
		gestureAt("I", itemCentre(page(), "information"));
		waitFor("italic", () -> TextCase.isItalic(item(1).fontStyle));
		gestureAt("C", itemCentre(page(), "information"));
		waitForPage("\nINFORMATION technology");
		gestureAt("\u00a7", itemCentre(page(), "technology"));
		waitForPage("\nINFORMATION Technology");
		// itemCentre matches exact text, so after capitalising, the word has to be looked up as
		// Technology.
		gestureAt("-", itemCentre(page(), "Technology"));
		waitFor("underline", () -> TextCase.isUnderline(item(2).fontStyle));
	}

	@Test
	public void aCornerStrokeCutsTheWordUnderIt() {
		write("\none two three");
		// The / stroke over the middle word removes it together with one space.
		gestureAt("/", itemCentre(page(), "two"));
		waitForPage("\none three");
	}

	@Test
	public void aStrokeAroundWordsSelectsThem() {
		write("one two three");
		int[] one = itemCentre(page(), "one");
		int[] two = itemCentre(page(), "two");
		// The loop runs 20 pixels past both words and 11 above and below their centre line, bulges
		// 6 pixels at the sides and ends near its start, so it encloses the two words.
		int left = one[0] - 20, right = two[0] + 20, top = one[1] - 11, bottom = one[1] + 11;
		draw(new int[][] { { left + 10, top }, { right, top }, { right + 6, one[1] }, { right, bottom }, { left, bottom },
				{ left - 6, one[1] }, { left + 4, top + 4 } });
		waitFor("selection", () -> "one two".equals(page().model.getSelectedText()));
	}

	@Test
	public void keysTypeCharactersTabEnterAndBackspace() {
		canvas.keyPressed('h');
		canvas.keyPressed('i');
		waitForPage("hi");
		// Key code 8 is backspace, 13 enter and 9 tab.
		canvas.keyPressed(8);
		waitForPage("h");
		canvas.keyPressed(13);
		canvas.keyPressed(13);
		assertEquals("\n", item(1).text);
		canvas.keyPressed(8);
		canvas.keyPressed(9);
		// After the backspace and the tab the page holds two items, the second being the two
		// spaces of the tab.
		assertEquals(2, page().model.items.size());
		assertEquals("  ", item(1).text);
	}

	@Test
	public void aWordAddedByGestureVIsOfferedAfterReloading() throws Exception {
		write("zorg");
		int[] word = itemCentre(page(), "zorg");
		gestureAt("[", new int[] { word[0], word[1] + 20 });
		waitFor("selection", () -> "zorg".equals(page().model.getSelectedText()));
		gesture("v");
		// The selected word is added by the v gesture and stored in the english.words record
		// store, which the next line reads back.
		waitForCanvasAlert("inserted in dictionary");
		assertTrue(Arrays.asList(SettingsManager.loadRecords("english.words")).contains("zorg"));
		DictionaryManager.getInstance().unloadDictionary();
		// addWord is called while no dictionary is loaded and must still report true; after
		// loadLanguage(0) both words must be found for their key digits.
		assertTrue(DictionaryManager.getInstance().addWord("zorgs"));
		DictionaryManager.getInstance().loadLanguage(0);
		String[] words = DictionaryManager.getInstance().getDictionary().findSymbols(CodecUtils.toT9Digits("zorg"), 6);
		assertTrue(Arrays.asList(words).contains("zorg"));
		words = DictionaryManager.getInstance().getDictionary().findSymbols(CodecUtils.toT9Digits("zorgs"), 6);
		assertTrue(Arrays.asList(words).contains("zorgs"));
	}
}

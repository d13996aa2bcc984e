/*
 * Drives the running midlet through the MidletTestCase helpers: key strokes on the ring,
 * recognised gestures, taps and pointer drags. Each action is followed by a wait for the page
 * text, the popup, the ring state or the current screen. The ring's state starts at 0, becomes 1
 * for letters after "L", 2 for digits after "N", and 3 for the command ring after "^"; "D" brings
 * it back to 0. With inputMode 0, "L" enters letter state 1, while the test that leaves inputMode
 * unchanged gets a text box screen instead.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.dradefen.DradeFen;

/** Jobs 1 to 6, 9 and 18: start, and writing with the ring. */
public class RingInputTest extends MidletTestCase {

	@Test
	public void startShowsTheMessageCanvasThenLoadsDictionaryAndContacts() {
		// At start-up the ring is in state 0 and both lookups are already loaded; the empty log
		// shows nothing was reported as an error while starting.
		assertShown(RingCanvas.class);
		assertTrue(canvas.bookLayer.layers[0] instanceof EditorCanvas);
		assertEquals(0, canvas.ringLayer.state);
		List<String> words = Arrays.asList(DictionaryManager.getInstance().getDictionary().findSymbols("621", 6));
		assertTrue(words.toString(), words.contains("the"));
		List<String> names = Arrays.asList(ContactDirectory.getInstance().getSymbolLookup().findSymbols("3424", 6));
		assertEquals(Arrays.asList("John Smith"), names);
		assertEquals("", LoggerFactory.getLogger().getText());
	}

	@Test
	public void keyStrokesOfferWordsAndADotWritesTheFirst() {
		// "621" is the key sequence for "the"; a tap on the ring hole writes the first popup line
		// and hides the popup.
		typeKeys("621");
		waitForPopup("the");
		assertEquals("the", popup().lines[0]);
		tapHole();
		waitForPage("the");
		assertFalse(popup().isVisible());
	}

	@Test
	public void aTapOnAPopupLineWritesThatWord() {
		typeKeys("621");
		waitForPopup("then");
		int line = Arrays.asList(popup().lines).indexOf("then");
		int height = popup().normalFont.getHeight();
		tap(popup().getX() + 5, popup().getY() + popup().topPadding + line * height + height / 2);
		waitForPage("then");
	}

	@Test
	public void letterInputInsertsMultiTapLetters() {
		DradeFen.getAppSettings().inputMode = 0;
		gesture("L");
		waitForState(1);
		// In letter state, "6" writes "t" and "22" adds "h", as the expected page text shows.
		typeKeys("6");
		waitForPage("t");
		typeKeys("22");
		waitForPage("th");
	}

	@Test
	public void nokiaCharsInputOpensTheTextBoxWhoseInsertWritesItsText() {
		gesture("L");
		waitForScreen(WordInsertBox.class);
		WordInsertBox box = (WordInsertBox) current();
		box.setString("hello");
		command(box, "Insert");
		waitForScreen(RingCanvas.class);
		waitForPage("hello");
		assertEquals(0, canvas.ringLayer.state);
	}

	@Test
	public void digitInputInsertsDigits() {
		DradeFen.getAppSettings().inputMode = 0;
		gesture("N");
		waitForState(2);
		typeKeys("0");
		waitForPage("0");
		// In digit state, "0" writes "0" and "66" adds "7".
		typeKeys("66");
		waitForPage("07");
	}

	@Test
	public void holeGesturesWritePunctuationAndCompoundSymbols() {
		// With no word pending, two hole taps write ":", and two "-" gestures then turn it into
		// ":=".
		tapHole();
		tapHole();
		waitForPage(":");
		gesture("-");
		gesture("-");
		waitForPage(":=");
		gesture("\n");
		// The newline gesture must leave three items with the "\n" item last.
		waitFor("return", () -> page().model.items.size() == 3 && "\n".equals(((TextLine) page().model.items.lastElement()).text));
	}

	@Test
	public void holeGestureCommandsChangeTheRing() {
		typeKeys("621");
		waitForPopup("the");
		// "X" dismisses the word popup without writing anything.
		gesture("X");
		waitFor("popup hidden", () -> !popup().isVisible());
		gesture("B");
		waitFor("bold", () -> canvas.ringLayer.caseMode == 1);
		gesture("I");
		// "I" after "B" moves caseMode from 1 to 3; the shift gesture sets shiftMode 1, and "C"
		// sets 2.
		waitFor("italic", () -> canvas.ringLayer.caseMode == 3);
		gesture("\u00a7");
		waitFor("shift", () -> canvas.ringLayer.shiftMode == 1);
		gesture("C");
		waitFor("caps lock", () -> canvas.ringLayer.shiftMode == 2);
		DradeFen.getAppSettings().inputMode = 0;
		gesture("N");
		waitForState(2);
		gesture("D");
		waitForState(0);
	}

	@Test
	public void theLLGestureOffersAlternativesForTheSelectedWord() {
		write("then");
		page().model.setSelection(new ItemRange(0, 0));
		// "LL" on a selected word offers other words, such as "them" for "then".
		gesture("LL");
		waitForPopup("them");
	}

	@Test
	public void theCommandRingRunsTheChosenCommand() {
		gesture("^");
		waitForState(3);
		typeKeys("316");
		waitForPopup("Letter Input");
		DradeFen.getAppSettings().inputMode = 0;
		// The hole tap runs the first popup line, "Letter Input", which enters letter state 1
		// because inputMode is 0.
		tapHole();
		waitForState(1);
	}

	@Test
	public void theCommandRingCutsCopiesAndPastes() {
		write("one two");
		page().model.setSelection(new ItemRange(0, 0));
		runCommand("Copy");
		// Cursor 2 is the end of the two written words.
		page().model.setCursor(2);
		runCommand("Paste");
		assertEquals("one two one", pageText());
		page().model.setSelection(new ItemRange(1, 1));
		runCommand("Cut");
		assertEquals("one one", pageText());
		page().model.setSelection(new ItemRange(0, 0));
		runCommand("Bold");
		assertTrue(TextCase.isBold(((TextLine) page().model.items.elementAt(0)).fontStyle));
		// A style command on a selection styles the selected word and leaves the ring's own
		// caseMode at 0.
		assertEquals(0, canvas.ringLayer.caseMode);
	}

	@Test
	public void anUnknownCommandIsNotImplemented() {
		gesture("^");
		waitForState(3);
		typeKeys("0");
		waitFor("popup", () -> popup().isVisible());
		// Calls handleCommand directly with a name that matches no command.
		canvas.ringLayer.handleCommand("Dance");
		waitForCanvasAlert("Not Implemented");
	}

	@Test
	public void aLanguageCommandLoadsItsDictionary() {
		runCommand("Deutsch");
		try {
			// German words are looked up by the key digits of "und".
			List<String> words = Arrays.asList(DictionaryManager.getInstance().getDictionary().findSymbols(CodecUtils.toT9Digits("und"), 6));
			assertTrue(words.toString(), words.contains("und"));
		} finally {
			// Runs even when an assertion fails, so the English check below still has the English
			// dictionary loaded.
			runCommand("English");
		}
		assertTrue(Arrays.asList(DictionaryManager.getInstance().getDictionary().findSymbols("621", 6)).contains("the"));
	}

	@Test
	public void pressingTheRingHoleAndHoldingDragsTheRing() throws Exception {
		int x = canvas.ringLayer.getX();
		int[] from = ringCenter();
		canvas.pointerPressed(from[0], from[1]);
		// Holds the press for 350 ms before dragging; the ring ends up 40 pixels left, which is
		// the release offset.
		Thread.sleep(350);
		canvas.pointerDragged(from[0] - 10, from[1] - 5);
		canvas.pointerDragged(from[0] - 30, from[1] - 15);
		canvas.pointerReleased(from[0] - 40, from[1] - 20);
		waitFor("the ring moved", () -> canvas.ringLayer.getX() == x - 40);
	}

	/** Chooses a command on the command ring: ^, its keys, a dot. */
	private static void runCommand(String name) {
		gesture("^");
		waitForState(3);
		// The first three key digits of the name are enough to bring the command into the popup;
		// handleCommand then runs it without a tap.
		typeKeys(CodecUtils.toT9Digits(name).substring(0, 3));
		waitForPopup(name);
		canvas.ringLayer.handleCommand(name);
	}
}

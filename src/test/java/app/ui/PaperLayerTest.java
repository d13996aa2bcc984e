/*
 * Exercises a text page model whose items are word elements. Tests build a page from tokenized
 * text, edit it by typing, backspacing, selecting, copying and pasting, then read it back as plain
 * text, as HTML, or as the y position the layout gave each item. Typed letters go into one open
 * word that a space or commitEdit closes. The clipboard persists across calls on the same page.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PaperLayer's editing and FlowLine's line breaking. */
public class PaperLayerTest extends MidletTestCase {

	/**
	 * Adds one unstyled TextLine per token, so item indexes follow token order; the newline test
	 * relies on "one\ntwo" giving three items, the newline being its own item.
	 */
	private static PaperLayer paper(int width, String text) {
		PaperLayer paper = new PaperLayer(width, 100);
		String[] tokens = Utils.tokenize(text);
		for (int i = 0; i < tokens.length; i++) {
			paper.append(new TextLine(tokens[i], 0));
		}
		return paper;
	}

	/**
	 * Equal y values mean the layout put two items on the same row.
	 */
	private static int y(PaperLayer paper, int item) {
		return ((Element) paper.items.elementAt(item)).getY();
	}

	@Test
	public void typedLettersGrowTheEditedWordUntilASpaceEndsIt() {
		PaperLayer paper = new PaperLayer(200, 100);
		paper.insertText("a", 0);
		paper.insertText("b", 0);
		assertEquals("ab", paper.getAllText());
		paper.backspace();
		assertEquals("a", paper.getAllText());
		// The space closes the open word "a" without adding an item, so "c" starts a new one.
		paper.insertText(" ", 0);
		assertEquals(1, paper.items.size());
		paper.insertText("c", 0);
		assertEquals("a c", paper.getAllText());
		paper.commitEdit();
		// After commitEdit, a backspace removes the whole word "c" and puts it on the clipboard,
		// unlike the letter-by-letter backspace before it.
		paper.backspace();
		assertEquals("a", paper.getAllText());
		assertEquals("c", ((TextLine) paper.clipboard.firstElement()).text);
		PaperLayer emptied = paper(400, "one two");
		// Three backspaces empty the open word "one"; committing then drops the empty item,
		// leaving only "two".
		emptied.startEditing(0);
		for (int i = 0; i < 3; i++) {
			emptied.backspace();
		}
		emptied.commitEdit();
		assertEquals("two", emptied.getAllText());
	}

	@Test
	public void selectionsAreCopiedCutPastedAndReplacedByTyping() {
		PaperLayer paper = paper(400, "one two three");
		paper.setSelection(new ItemRange(0, 0));
		paper.copy();
		// Cursor 3 equals the item count, so the paste goes after the last word.
		paper.setCursor(3);
		paper.paste();
		assertEquals("one two three one", paper.getAllText());
		paper.setSelection(new ItemRange(1, 2));
		paper.cutIfSelected();
		assertEquals("one one", paper.getAllText());
		paper.setSelection(new ItemRange(0, 0));
		// While a selection is active, append replaces the selected word instead of adding after
		// it.
		paper.append(new TextLine("new", 0));
		assertEquals("new one", paper.getAllText());
		// A range past the last of the two items gives no selected text.
		paper.setSelection(new ItemRange(5, 5));
		assertNull(paper.getSelectedText());
		PaperLayer twoOverOne = paper(400, "a b c");
		twoOverOne.setSelection(new ItemRange(0, 1));
		twoOverOne.copy();
		twoOverOne.setSelection(new ItemRange(2, 2));
		// Two copied words pasted over a one-word selection replace "c" with both.
		twoOverOne.paste();
		assertEquals("a b a b", twoOverOne.getAllText());
	}

	@Test
	public void htmlOpensAndClosesStyleTagsAndParagraphs() {
		PaperLayer paper = new PaperLayer(400, 100);
		paper.append(new TextLine("a", TextCase.bold(0)));
		paper.append(new TextLine("b", TextCase.italic(0)));
		paper.append(new TextLine("c", 0));
		paper.append(new TextLine("\n", 0));
		paper.append(new TextLine("d", TextCase.underline(0)));
		// Each styled run gets its own tag with the word's trailing space inside it, and a "\n"
		// item closes one paragraph and opens the next.
		assertEquals("<html><body><p><b>a </b><i>b </i>c</p><p><u>d</u></p></body></html>", paper.getHtml());
		PaperLayer boldBeforeNewline = new PaperLayer(400, 100);
		boldBeforeNewline.append(new TextLine("help", TextCase.bold(0)));
		boldBeforeNewline.append(new TextLine("\n", 0));
		boldBeforeNewline.append(new TextLine("now", 0));
		// Before a newline the word has no trailing space, so </b> comes straight before </p>.
		assertEquals("<html><body><p><b>help</b></p><p>now</p></body></html>", boldBeforeNewline.getHtml());
	}

	@Test
	public void wordsPastTheWidthAndNewlinesStartNewRows() {
		// At width 80, four words do not fit on one row: items 0 and 1 share a row and item 3
		// falls below it.
		PaperLayer paper = paper(80, "one two three four");
		assertTrue(paper.childCount() > 1);
		assertEquals(y(paper, 0), y(paper, 1));
		assertTrue(y(paper, 3) > y(paper, 0));
		PaperLayer lines = paper(400, "one\ntwo");
		assertEquals(2, lines.childCount());
		assertTrue(y(lines, 2) > y(lines, 0));
		// Backspace at cursor 2 removes the newline item, which brings "two" up onto the first
		// row.
		lines.setCursor(2);
		lines.backspace();
		assertEquals(1, lines.childCount());
		assertEquals(y(lines, 0), y(lines, 1));
	}
}

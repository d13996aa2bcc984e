/*
 * Holds a PaperLayer text model behind an off-screen image and turns text input and pen strokes
 * into edits on it. applyStrokes recognizes the first stroke and moves its bounding box into layer
 * coordinates. It then maps the box through the static hit tests to an item index, insertion point
 * or range before calling the model. Methods guarded by enabled do nothing while it is false;
 * after changing the model they call refresh, which repaints the image from scratch, unless a
 * caller passes refresh=false. Word editing and alternates go out to the optional BookLayer.
 */
package app.ui;

import com.dradefen.DradeFen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EditorCanvas extends ImageLayer
{
	private static final Logger log = LoggerFactory.getLogger();
	/**
	 * Public; applyStrokes reads model.items in place, and the ItemRange values it builds index
	 * that same Vector.
	 */
	public PaperLayer model;
	public boolean enabled = true;
	/**
	 * May be null, in which case word editing, alternates and detail callbacks are skipped.
	 */
	private BookLayer listener = null;

	/**
	 * A 240 by 320 canvas with margin 5 gets a 230 by 310 model at (5, 5); constructors without a
	 * margin use 5.
	 */
	private EditorCanvas(int width, int height, int margin, BookLayer listener)
	{
		super(Image.createImage(width, height));
		this.model = new PaperLayer(width - margin - margin,
				height - margin - margin);
		this.model.setX(margin);
		this.model.setY(margin);
		this.transparent = false;
		this.listener = listener;
	}

	public EditorCanvas(int width, int height, int margin)
	{
		this(width, height, margin, null);
	}

	public EditorCanvas(int width, int height, BookLayer listener)
	{
		this(width, height, 5, listener);
	}

	public EditorCanvas(int width, int height)
	{
		this(width, height, 5, null);
	}

	public final void appendText(String text, int style)
	{
		appendTextAndRefresh(text, style, true);
	}

	public void appendTextAndRefresh(String text, int style, boolean refresh)
	{
		// Null text or a disabled canvas changes nothing. Any open word edit is committed first,
		// then each token from Utils.tokenize is appended as its own TextLine in one style;
		// refresh=false lets a caller batch appends before one repaint.
		if (this.enabled && (text != null)) {
			this.model.commitEdit();
			String[] tokens = Utils.tokenize(text);
			for (int i = 0; i < tokens.length; i++) {
				this.model.append(new TextLine(tokens[i], style));
			}
			if (refresh) {
				this.refresh();
			}
		}
	}

	public final void insertItem(Element item, boolean refresh)
	{
		if (this.enabled) {
			this.model.commitEdit();
			this.model.append(item);
			if (refresh) {
				this.refresh();
			}
		}
	}

	/**
	 * Fills the whole layer white, restores the previous drawing color, then lets the model draw
	 * itself onto the image.
	 */
	public final void refresh()
	{
		Graphics g = this.image.getGraphics();
		int color = g.getColor();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(color);
		this.model.draw(this.image.getGraphics());
	}

	public void applyStrokes(Stroke[] strokes)
	{
		// Only strokes[0] picks the action; strokes[1] matters only in the double "<>" case.
		if (!enabled || (strokes == null) || (strokes.length == 0))
			return;

		Stroke stroke = strokes[0];
		StrokeAnalyzer analyzer = new StrokeAnalyzer(stroke.points);
		String gesture = analyzer.recognize();

		Vector items = this.model.items;
		int itemCount = items.size();

		// Subtracting this layer's position moves the box into item coordinates: a corner at (105,
		// 60) on a layer at (100, 40) becomes (5, 20). bounds[0] serves as top-left, bounds[1] as
		// bottom-right.
		Point[] bounds = analyzer.getBounds();
		bounds[0].setPosition(bounds[0].posX - getX(), bounds[0].posY - getY());
		bounds[1].setPosition(bounds[1].posX - getX(), bounds[1].posY - getY());

		if ("<>".equals(gesture)) {
			boolean insert = true;
			boolean wasTarget = false;

			// Two "<>" strokes whose top-left corners fall in the same item open that item and
			// edit its text. Otherwise the cursor moves to the nearest insertion point. If the
			// second stroke was also "<>", editWord("") is called instead of closeDetail().
			if (strokes.length > 1 && strokes[1] != null) {
				StrokeAnalyzer secondAnalyzer = new StrokeAnalyzer(strokes[1].points);
				Point[] secondBounds = secondAnalyzer.getBounds();
				secondBounds[0].setPosition(secondBounds[0].posX - getX(), secondBounds[0].posY - getY());
				secondBounds[1].setPosition(secondBounds[1].posX - getX(), secondBounds[1].posY - getY());

				if ("<>".equals(secondAnalyzer.recognize())) {
					wasTarget = true;
					int startItem;
					// Both corners must land in the same item; -1 from findItemAt fails the first
					// test.
					if ((startItem = findItemAt(items, bounds)) >= 0
							&& startItem < items.size()
							&& findItemAt(items, secondBounds) == startItem) {
						insert = false;
						this.model.startEditing(startItem);
						if (this.listener != null) {
							this.model.setSelection(new ItemRange(startItem, startItem));
							String token = this.model.getSelectedText();
							// In input mode 0 the selection flag is cleared only after its text
							// has been read.
							if (DradeFen.getAppSettings().inputMode == 0) {
								this.model.setSelected(false);
							}
							this.listener.editWord(token);
						}
					}
				}
			}

			if (insert) {
				this.model.commitEdit();
				this.model.setCursor(findInsertIndex(items, bounds));
				if (this.listener != null) {
					if (wasTarget) {
						this.listener.editWord("");
					} else {
						this.listener.closeDetail();
					}
				}
			}
		} else if (gesture == "^" /* caret */) {
			// Pastes at the insertion point nearest the stroke, not at the previous cursor.
			this.model.setCursor(findInsertIndex(items, bounds));
			this.model.paste();
		} else if (gesture == "-" || gesture == "¦") {
			// Horizontal slack is a third of the default font height (15 gives 5), with none
			// vertically.
			ItemRange range = findSpanAt(
					items,
					bounds,
					Font.getDefaultFont().getHeight() / 3,
					0);
			this.model.underlineRange(range);
		} else if (gesture == "B" || gesture == "I") {
			ItemRange range = findSpanAt(
					items,
					bounds,
					Font.getDefaultFont().getHeight() / 3,
					0);
			if (gesture == "B") {
				this.model.boldRange(range);
			} else if (gesture == "I") {
				this.model.italicizeRange(range);
			}
		} else if (gesture == "C" || gesture == "§" || gesture == "LL" || gesture == "v") {
			ItemRange range;
			// Looser than underline: a font height of 15 gives xPad 5 and yPad 10. "§" falls
			// through to capitalizeRange.
			int pad = (Font.getDefaultFont().getHeight() / 3);
			range = findSpanAt(items, bounds, pad, pad + pad);

			if (gesture == "C") {
				this.model.toggleCaseRange(range);
			} else if (gesture == "LL") {
				this.model.setSelection(range);
				this.showAlternatesForSelection();
			} else if (gesture == "v") {
				this.model.setSelection(range);
				this.addCurrentWordToDictionary();
			} else {
				this.model.capitalizeRange(range);
			}
		} else if (gesture == "[" || gesture == "]") {
			// Starts at the first item whose top and bottom the stroke covers within a third of
			// its ascent, then extends to each later item whose bottom it passes. With ascent 12,
			// an item from 20 to 35 needs top below 24 and bottom above 31; no match selects (-1,
			// -1).
			int startItem = -1;
			int endItem = -1;
			int top = bounds[0].posY;
			int bottom = bounds[1].posY;
			for (int i = 0; i < itemCount; ++i) {
				TextLine item = (TextLine) items.elementAt(i);
				int pad = (item.getAscent() / 3);
				if (endItem == -1) {
					if (top < item.getTop() + pad && bottom > item.getBottom() - pad) {
						startItem = i;
						endItem = i;
					}
				} else if (bottom > item.getBottom() - pad) {
					endItem = i;
				}
			}
			this.model.setSelection(new ItemRange(startItem, endItem));
		} else {
			boolean isStrokeAdjust = false;
			Vector angles = analyzer.getAngles();
			// Strokes with at most one angle return without a repaint.
			if (angles.size() <= 1) {
				return;
			}
			isStrokeAdjust = StrokeAnalyzer.isCornerStroke(gesture, analyzer);
			if (isStrokeAdjust) {
				// Cuts the selection when the box centre lands within 5 pixels of a selected item;
				// otherwise deletes the first item containing the centre exactly.
				boolean deleteItem = true;
				if (this.model.hasSelection()) {
					for (int i = this.model.getSelection().first; i <= this.model.getSelection().last; ++i) {
						TextLine item = (TextLine) items.elementAt(i);
						if (hitsItem(item, bounds, 5, 5)) {
							this.model.cutIfSelected();
							deleteItem = false;
							break;
						}
					}
				}

				if (deleteItem) {
					for (int i = 0; i < itemCount; ++i) {
						TextLine item = (TextLine) items.elementAt(i);
						if (hitsItem(item, bounds, 0, 0)) {
							this.model.cutItem(i);
							break;
						}
					}
				}
			} else if (isTapGesture(analyzer)) {
				// Collects every item the box crosses and selects first to last only when all
				// share one row; mixed rows only log.
				Vector itemList = new Vector();
				Vector indexList = new Vector();
				for (int i = 0; i < itemCount; ++i) {
					TextLine item = (TextLine) items.elementAt(i);
					if (spansItem(item, bounds)) {
						itemList.addElement(item);
						indexList.addElement(new Integer(i));
					}
				}
				if (itemList.size() > 0) {
					int collinearAt = sameLine(itemList);
					if (collinearAt >= 0) {
						int startItem = ((Integer) (indexList.elementAt(0))).intValue();
						int endItem = ((Integer) (indexList.elementAt(collinearAt))).intValue();
						this.model.setSelection(new ItemRange(startItem, endItem));
					} else {
						log.info("PaperLayer", "Invalid Selection.");
					}
				}

			}
		}
		this.refresh();
	}

	/**
	 * Not guarded by enabled; with no selected text nothing happens, otherwise an alert reports
	 * whether the dictionary accepted the word.
	 */
	public final void addCurrentWordToDictionary()
	{
		String currentWord = this.model.getSelectedText();
		if (currentWord != null) {
			if (DictionaryManager.getInstance().addWord(currentWord)) {
				DradeFen.showAlert("Word inserted", "\"" + currentWord
						+ "\" inserted in dictionary",
						AlertType.INFO);
			} else {
				DradeFen.showAlert("Word insert error", "\"" + currentWord
						+ "\" cannot be inserted in dictionary",
						AlertType.ERROR);
			}
		}
	}

	/**
	 * Returns the first item strictly containing the box's top-left corner; a point on an edge
	 * misses, and no hit gives -1.
	 */
	public static int findItemAt(Vector items, Point[] bounds)
	{
		int left = bounds[0].posX;
		int top = bounds[0].posY;
		int itemCount = items.size();
		for (int i = 0; i < itemCount; ++i) {
			Element item = (Element) items.elementAt(i);
			if (left < item.getRight() && left > item.getLeft() && top > item.getTop()
					&& top < item.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only items whose vertical span holds the box top count, and consecutive items with equal
	 * posY form one row. The box's horizontal centre is compared with item midpoints: for items at
	 * x 0 width 40 and x 45 width 30, a centre of 50 passes the first midpoint 20 but not the
	 * second's 60, giving index 1. With no row hit the result is itemCount, the end.
	 */
	private static int findInsertIndex(Vector items, Point[] bounds)
	{
		int left = bounds[0].posX;
		int right = bounds[1].posX;
		int centerX = left + (right - left) / 2;
		int top = bounds[0].posY;
		int itemCount = items.size();
		boolean firstOnLine = false;
		boolean lastOnLine = true;
		TextLine current;
		TextLine below = null;

		for (int i = 0; i < itemCount; ++i) {
			current = (TextLine) items.elementAt(i);
			firstOnLine = lastOnLine;
			if (i == itemCount - 1) {
				lastOnLine = true;
			} else {
				below = (TextLine) items.elementAt(i + 1);
				lastOnLine = current.posY != below.posY;
			}

			if (top >= current.getTop() && top < current.getBottom()) {
				if (firstOnLine && lastOnLine) {
					if (centerX < current.posX + (current.width / 2)) {
						return i;
					}
					return i + 1;
				} else if (firstOnLine) {
					if (centerX < current.posX + (current.width / 2)) {
						return i;
					}
					if (centerX < below.posX + (below.width / 2)) {
						return i + 1;
					}
				} else if (lastOnLine) {
					if (centerX >= current.posX + (current.width / 2)) {
						return i + 1;
					}
				} else if (centerX >= current.posX + (current.width / 2)
						&& centerX < below.posX + (below.width / 2)) {
					return i + 1;
				}
			}
		}

		return itemCount;
	}

	/**
	 * The whole box must fit inside an item grown by xPad and yPad. The first match gives (i,i),
	 * otherwise a default ItemRange is returned.
	 */
	private static ItemRange findSpanAt(Vector items, Point[] bounds, int xPad, int yPad)
	{
		int left = bounds[0].posX;
		int top = bounds[0].posY;
		int right = bounds[1].posX;
		int bottom = bounds[1].posY;
		int itemCount = items.size();
		for (int i = 0; i < itemCount; ++i) {
			// With item left 10, right 50 and xPad 5, the box needs left above 5 and right below
			// 55.
			Element item = (Element) items.elementAt(i);
			if (left > item.getLeft() - xPad && right < item.getRight() + xPad
					&& top > item.getTop() - yPad && bottom < item.getBottom() + yPad) {
				return new ItemRange(i, i);
			}
		}
		return new ItemRange();
	}

	/**
	 * True for fewer than 3 kinks when the endpoints lie closer than half the box size on each
	 * axis: a 40 by 30 box with endpoints 10 and 8 apart passes, since 20 < 40 and 16 < 30.
	 */
	private static boolean isTapGesture(StrokeAnalyzer analyzer)
	{
		Point pos1 = analyzer.firstPoint();
		Point pos2 = analyzer.lastPoint();

		int dx = pos1.posX - pos2.posX;
		if (dx < 0) {
			dx = -dx;
		}

		int dy = pos1.posY - pos2.posY;
		if (dy < 0) {
			dy = -dy;
		}

		Point[] bounds;
		bounds = analyzer.getBounds();

		int Dx = bounds[0].posX - bounds[1].posX;
		if (Dx < 0) {
			Dx = -Dx;
		}

		int Dy = bounds[0].posY - bounds[1].posY;
		if (Dy < 0) {
			Dy = -Dy;
		}

		if (analyzer.kinks < 3 && (dx + dx < Dx) && dy + dy < Dy) {
			return true;
		}
		return false;
	}

	/**
	 * Tests only the box centre against the item grown by xPad and yPad.
	 */
	private static boolean hitsItem(Element item, Point[] bounds, int xPad, int yPad)
	{
		int left = bounds[0].posX;
		int top = bounds[0].posY;
		int right = bounds[1].posX;
		int bottom = bounds[1].posY;
		int x = left + (right - left) / 2;
		int y = top + (bottom - top) / 2;
		if (x < item.getRight() + xPad && x > item.getLeft() - xPad && y > item.getTop() - yPad
				&& y < item.getBottom() + yPad) {
			return true;
		}
		return false;
	}

	/**
	 * The box must cross the item's horizontal midpoint and reach from above its top to below its
	 * bottom, each within half its ascent.
	 */
	private static boolean spansItem(Element item, Point[] bounds)
	{
		int pad = item.getAscent() / 2;
		int xPad = (item.getRight() - item.getLeft()) / 2;
		int left = bounds[0].posX;
		int top = bounds[0].posY;
		int right = bounds[1].posX;
		int bottom = bounds[1].posY;
		if (left < item.getLeft() + xPad && right > item.getRight() - xPad
				&& top < item.getTop() + pad && bottom > item.getBottom() - pad) {
			return true;
		}
		return false;
	}

	/**
	 * Needs at least one element; returns the last index when all share the first item's y, -1
	 * otherwise, and 0 for a single item.
	 */
	private static int sameLine(Vector items)
	{
		int results = 0;
		Element firstItem = (Element) items.elementAt(0);
		int itemCount = items.size();
		for (int i = 1; i < itemCount; ++i) {
			Element item = (Element) items.elementAt(i);
			results = i;
			if (item.getY() != firstItem.getY()) {
				return -1;
			}
		}
		return results;
	}

	public final void backspace()
	{
		if (this.enabled) {
			this.model.backspace();
			this.refresh();
		}
	}

	public final void clearSelection()
	{
		if (this.enabled) {
			this.model.commitEdit();
			this.model.setSelected(false);
			this.refresh();
		}
	}

	public final void insertText(String text, int style)
	{
		if (this.enabled) {
			this.model.insertText(text, style);
			this.refresh();
		}
	}

	public final void cut()
	{
		if (this.enabled) {
			this.model.cutIfSelected();
			this.refresh();
		}
	}

	public final void copy()
	{
		if (this.enabled) {
			this.model.copy();
			this.refresh();
		}
	}

	public final void paste()
	{
		if (this.enabled) {
			this.model.paste();
			this.refresh();
		}
	}

	/**
	 * These six return the model's result, or false when disabled, and repaint whatever the
	 * result.
	 */
	public final boolean plainSelected()
	{
		boolean result = false;
		if (this.enabled) {
			result = this.model.plainSelected();
			this.refresh();
		}
		return result;
	}

	public final boolean boldSelected()
	{
		boolean result = false;
		if (this.enabled) {
			result = this.model.boldSelected();
			this.refresh();
		}
		return result;
	}

	public final boolean italicizeSelected()
	{
		boolean result = false;
		if (this.enabled) {
			result = this.model.italicizeSelected();
			this.refresh();
		}
		return result;
	}

	public final boolean underlineSelected()
	{
		boolean result = false;
		if (this.enabled) {
			result = this.model.underlineSelected();
			this.refresh();
		}
		return result;
	}

	public final boolean toggleCaseSelected()
	{
		boolean result = false;
		if (this.enabled) {
			result = this.model.toggleCaseSelected();
			this.refresh();
		}
		return result;
	}

	public final boolean capitalizeSelected()
	{
		boolean result = false;
		if (this.enabled) {
			result = this.model.capitalizeSelected();
			this.refresh();
		}
		return result;
	}

	/**
	 * Neither checks enabled nor repaints.
	 */
	public final void setCursorVisible(boolean visible)
	{
		this.model.visible = visible;
	}

	public final void clear()
	{
		if (this.enabled) {
			this.model.clear();
			this.refresh();
		}
	}

	public final String getFullText()
	{
		return this.model.getAllText();
	}

	public final String getHtml()
	{
		return this.model.getHtml();
	}

	/**
	 * Used by the "LL" gesture; true only when a listener exists and text is selected.
	 */
	public final boolean showAlternatesForSelection()
	{
		String word = this.model.getSelectedText();
		if (this.listener != null && word != null) {
			this.listener.showAlternatesFor(word);
			return true;
		}
		return false;
	}
}

/*
 * Keeps an editable run of elements two ways at once: `items` is the flat list in document order,
 * and `children` holds the same elements split into rows (FlowLine). A global `cursor` indexes
 * `items`, while `order` picks the current row and that row's own cursor marks the position inside
 * it. Every insert or removal updates both structures, then `relayout` merges or splits rows to
 * fit `width` and restacks their Y positions. A selection is an inclusive index range whose
 * elements are marked selected; cut, copy and paste go through `clipboard`. `editSelection`
 * applies style and typing operations to text elements, and the text can be exported as plain text
 * or HTML.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PaperLayer extends ItemGroup {
  private static final Logger log = LoggerFactory.getLogger();
  /**
   * Collects removed or copied elements; `removeAtCursor` appends every element it removes, so
   * callers that want only fresh content clear it first.
   */
  public Vector clipboard = new Vector();

  /**
   * Must always hold exactly the rows' children in row order, because row positions are found by
   * counting through it.
   */
  public Vector items = new Vector();

  public boolean visible = true;

  /**
   * Insertion index into `items`, kept in 0..items.size() by `setCursor`.
   */
  public int cursor = 0;

  /**
   * Inclusive item indices; (-1, -1) fails `isValidRange`, so a new layer has no selection.
   */
  private ItemRange selection = new ItemRange(-1, -1);
  private boolean selectionActive = false;
  /**
   * Item index of the text element being typed into; any value outside 0..items.size()-1 means not
   * editing.
   */
  public int editIndex = -1;

  private PaperLayer() {
  }

  /**
   * Ascent and descent both start at the given height, with one empty row as the current row
   * (order 0).
   */
  public PaperLayer(final int width, final int height) {
    this.width = width;
    this.descent = height;
    this.ascent = height;
    this.bottomMargin = 0;
    this.children.addElement(new FlowLine());
    super.order = 0;
  }

  /**
   * Inserts at the cursor, first cutting any active selection so the element replaces it. A
   * non-breakable element ends its row: whatever followed it is split off, the row gets its Y, and
   * the remainder becomes the next row. The remainder is added as a new last row, absorbs the
   * following row if the remainder is breakable, or is inserted as a row of its own.
   */
  public final void append(final Element e) {
    if (hasSelection()) {
      setSelected(false);
      cutRange(this.selection);
    }
    // Post-increment puts the element at the old cursor and leaves the cursor just after it.
    this.items.insertElementAt(e, this.cursor++);
    FlowLine flowLine;
    (flowLine = (FlowLine) this.children.elementAt(this.order)).insert(e);
    if (!e.isBreakable()) {
      final FlowLine splitOff = flowLine.splitOff();
      if (this.order == 0) {
        flowLine.setY(this.posY + flowLine.getDescent());
      } else {
        final FlowLine previous = (FlowLine) this.children.elementAt(this.order - 1);
        flowLine.setY(previous.posY + previous.bottomMargin + flowLine.getDescent());
      }
      if (++this.order == this.children.size()) {
        this.children.addElement(splitOff);
      } else if (splitOff.isBreakable()) {
        splitOff.merge((FlowLine) this.children.elementAt(this.order));
        this.children.setElementAt(splitOff, this.order);
      } else {
        this.children.insertElementAt(splitOff, this.order);
      }
    }
    this.relayout();
  }

  /**
   * Removes one item by index, then restores the saved cursor number unchanged; the `setCursor`
   * calls also clear the selection.
   */
  private void removeAt(final int index) {
    final int cursor = this.cursor;
    this.setCursor(index);
    this.removeAtCursor();
    this.setCursor(cursor);
  }

  /**
   * Removes the item at the cursor and mirrors the removal in the rows, keeping the removed
   * element in the clipboard.
   */
  private void removeAtCursor() {
    // A cursor at items.size() (after the last item) has nothing to remove, so nothing changes.
    if (this.cursor >= 0 && this.cursor < this.items.size()) {
      this.clipboard.addElement(this.items.elementAt(this.cursor));
      this.items.removeElementAt(this.cursor);
      FlowLine flowLine;
      // A row cursor at the end of its row means the item at the global cursor is the first one of
      // the next row, so removal moves there with row cursor 0.
      if ((flowLine = (FlowLine) this.children.elementAt(this.order)).childCount() == flowLine.cursor) {
        (flowLine = (FlowLine) this.children.elementAt(++this.order)).cursor = 0;
      }
      flowLine.removeCurrent();
      // an emptied line is dropped and the cursor moves to a neighbouring line
      if (flowLine.childCount() == 0 && this.order - 1 >= 0) {
        // Row 0 is never dropped. A breakable previous row takes the cursor at its end; otherwise
        // the next row slides into this index and takes the cursor at its start.
        final FlowLine previous;
        if ((previous = (FlowLine) this.children.elementAt(this.order - 1)).isBreakable()) {
          this.children.removeElementAt(this.order);
          previous.cursor = previous.childCount();
          this.order--;
        } else if (this.order + 1 < this.children.size()) {
          this.children.removeElementAt(this.order);
          ((FlowLine) this.children.elementAt(this.order)).cursor = 0;
        }
      }
      this.relayout();
    }
  }

  /**
   * Works from the current row down: it pulls in the next row if there is room, splits overflow
   * forward, then restacks Y from the current row, or from the top when the current row is 0, and
   * sets the height from the last row.
   */
  private void relayout() {
    FlowLine line = (FlowLine) this.children.elementAt(this.order);
    // A breakable row narrower than the layer absorbs the row below it, which may make it too wide
    // for the split loop that follows.
    if (this.order < this.children.size() - 1 && line.width < this.width && line.isBreakable()) {
      line.merge((FlowLine) this.children.elementAt(this.order + 1));
      this.children.removeElementAt(this.order + 1);
    }
    int last = this.order;
    int row = this.order;
    boolean firstSplit = true;
    // lines wider than the layer are split and the overflow is carried into the following lines
    while (line.width > this.width) {
      final FlowLine splitAt = line.splitAt(this.width);
      // On the first split, a row cursor that now lies in the overflow moves with it. For example,
      // a row of 5 items with cursor 5, cut down to 3, gives the new row cursor 2, clamps the old
      // row's cursor to 3, and advances the current row.
      if (firstSplit && line.cursor >= line.childCount()) {
        splitAt.cursor = line.cursor - line.childCount();

        line.cursor = line.childCount();

        // Same field as `this.order`; `row` was captured before, so restacking still starts at the
        // original row.
        super.order++;
      }
      firstSplit = false;
      splitAt.setX(this.posX);
      // If the split row was the last one, the overflow simply becomes the new last row and
      // splitting stops.
      if (last == this.children.size() - 1) {
        this.children.addElement(splitAt);
        break;
      }
      // Overflow that is not breakable cannot join the next row, so it is inserted as its own row.
      if (!splitAt.isBreakable()) {
        this.children.insertElementAt(splitAt, last + 1);
        break;
      }
      // Breakable overflow absorbs the next row and replaces it, and the loop checks that combined
      // row for overflow in turn.
      splitAt.merge((FlowLine) this.children.elementAt(last + 1));
      line = splitAt;
      this.children.setElementAt(splitAt, last + 1);
      last++;
    }
    FlowLine previous;
    // The first row sits at the layer top plus its descent; each later row sits at the previous
    // row's Y plus its bottom margin plus its own descent.
    if (row == 0) {
      (line = (FlowLine) this.children.elementAt(row)).setY(this.posY + line.getDescent());
      previous = line;
      row++;
    } else {
      previous = (FlowLine) this.children.elementAt(row - 1);
    }
    for (; row < this.children.size(); ++row) {
      (line = (FlowLine) this.children.elementAt(row))
          .setY(previous.posY + previous.bottomMargin + line.getDescent());
      previous = line;
    }
    // Height is measured from the layer top to the Y of the last row.
    super.ascent = (super.descent = line.posY - this.posY);
  }

  /**
   * Clamps to 0..items.size(), then finds the row: a position equal to a row's count stays on that
   * row only if it is breakable. With rows of 3 and 4 items, cursor 5 lands on row 1 at position
   * 2. keepSelection keeps the selection.
   */
  private void setCursor(final int cursor, final boolean keepSelection) {
    final int size = this.items.size();
    if (cursor < 0) {
      this.cursor = 0;
    } else if (cursor > size) {
      this.cursor = size;
    } else {
      this.cursor = cursor;
    }
    int position = this.cursor;
    FlowLine flowLine = null;
    final int rows = this.children.size();
    int i = 0;
    while (i < rows) {
      flowLine = (FlowLine) this.children.elementAt(i);
      if (position < flowLine.childCount()
          || (position == flowLine.childCount() && flowLine.isBreakable())) {
        break;
      }
      position -= flowLine.childCount();
      ++i;
    }
    // `flowLine` stays null only when there are no rows, and then the row position is left
    // untouched.
    if (flowLine != null) {
      this.order = i;
      flowLine.cursor = position;
    }
    if (!keepSelection) {
      this.setSelected(false);
    }
  }

  public final void setCursor(final int cursor) {
    this.setCursor(cursor, false);
  }

  /**
   * The old range's elements are unmarked before the new range object is stored by reference. It
   * is made active even if invalid, in which case nothing is marked and `hasSelection` stays
   * false.
   */
  public final void setSelection(final ItemRange selection) {
    if (this.hasSelection()) {
      this.markRange(this.selection, false);
    }
    this.selection = selection;
    this.selectionActive = true;
    if (this.hasSelection()) {
      this.markRange(this.selection, true);
    }
  }

  /**
   * Bounds are inclusive and not checked here, so callers validate the range first.
   */
  private void markRange(final ItemRange range, final boolean selected) {
    for (int i = range.first; i <= range.last; ++i) {
      ((Element) this.items.elementAt(i)).setSelected(selected);
    }
  }

  public final boolean hasSelection() {
    return this.selectionActive && this.isValidRange(this.selection);
  }

  /**
   * The flag changes only when the stored range is valid; setSelected(true) on an invalid range
   * has no effect.
   */
  public final void setSelected(final boolean active) {
    if (this.selectionActive == active) {
      return;
    }
    if (this.isValidRange(this.selection)) {
      this.selectionActive = active;
      this.markRange(this.selection, active);
    }
  }

  public final ItemRange getSelection() {
    if (this.hasSelection()) {
      // The stored object itself is returned, so changing it changes this layer's selection.
      return this.selection;
    }
    // No selection yields a fresh ItemRange rather than null.
    return new ItemRange();
  }

  /**
   * Appends a fresh copy of each element at the cursor, so the same clipboard can be pasted
   * repeatedly.
   */
  private void pasteItems(final Vector vector) {
    if (vector == null) {
      return;
    }
    // Copied first: the first append cuts an active selection, which refills the clipboard.
    final Object[] pasted = new Object[vector.size()];
    vector.copyInto(pasted);
    for (int i = 0; i < pasted.length; ++i) {
      this.append(((Element) pasted[i]).getCopy());
    }
  }

  /**
   * Applies the operation to every TextLine in range. Codes: 0 makePlain, 1 toggleCase, 2
   * makeItalic, 3 makeUnderline, 4 makeBold, 5 capitalizeWords, 6 append text, 7 deleteLast, 8 end
   * editing, 9 start editing.
   */
  private void editSelection(final ItemRange range, final int operation, final String text) {
    if (!this.isValidRange(range)) {
      return;
    }
    // The caller's cursor is saved because positioning on range.first moves it; it is restored at
    // the end with its row recomputed.
    final int cursor = this.cursor;
    this.setCursor(range.first, true);
    int order = this.order;
    boolean started = false;
    int shift = 0;
    int rowY = 0;
    final int size = this.items.size();
    int i = range.first;
    // The walk goes past range.last to the end of that row, because later elements on the row must
    // be shifted by the width change. A row boundary is detected when an element's Y differs from
    // the current row's Y; the finished row is then recalculated and the next row becomes current.
    while (i < size) {
      final Element element = (Element) this.items.elementAt(i);
      if (started) {
        if (rowY != element.getY()) {
          ((FlowLine) this.children.elementAt(order++)).recalculate();
          if (i > range.last) {
            break;
          }
          shift = 0;
          rowY = element.getY();
        }
      } else {
        started = true;
        rowY = element.getY();
      }
      // shift by the width change of the edited elements before it on the same line
      element.setX(element.getX() + shift);
      if (i <= range.last && element instanceof TextLine) {
        final TextLine textLine;
        final int width = (textLine = (TextLine) element).width;
        switch (operation) {
          case 0: {
            textLine.makePlain();
            break;
          }
          case 1: {
            textLine.toggleCase();
            break;
          }
          case 5: {
            textLine.capitalizeWords();
            break;
          }
          case 4: {
            textLine.makeBold();
            break;
          }
          case 2: {
            textLine.makeItalic();
            break;
          }
          case 3: {
            textLine.makeUnderline();
            break;
          }
          case 6: {
            textLine.append(text);
            break;
          }
          case 7: {
            textLine.deleteLast();
            break;
          }
          case 8: {
            // Ending an edit that left empty text removes the element. The removal reflows the
            // rows and leaves the cursor where the element was, so the walk ends there.
            if (textLine.text.length() > 0) {
              textLine.setFocused(false);
            } else {
              this.removeAt(this.editIndex);
              this.editIndex = -1;
              return;
            }
            this.editIndex = -1;
            break;
          }
          case 9: {
            textLine.setFocused(true);
            break;
          }
          default: {
            break;
          }
        }
        // Shifts build up along a row and reset to 0 at each new row.
        shift += textLine.width - width;
      }
      ++i;
    }
    // Reaching the end of `items` exits without a row change, so the last row is recalculated here
    // instead.
    if (i == size) {
      ((FlowLine) this.children.elementAt(order)).recalculate();
    }
    this.relayout();
    // Cursor restore keeps the selection (keepSelection is true).
    this.setCursor(cursor, true);
  }

  public final void capitalizeRange(final ItemRange range) {
    this.editSelection(range, 5, null);
  }

  public final void toggleCaseRange(final ItemRange range) {
    this.editSelection(range, 1, null);
  }

  private void plainRange(final ItemRange range) {
    this.editSelection(range, 0, null);
  }

  public final void boldRange(final ItemRange range) {
    this.editSelection(range, 4, null);
  }

  public final void italicizeRange(final ItemRange range) {
    this.editSelection(range, 2, null);
  }

  public final void underlineRange(final ItemRange range) {
    this.editSelection(range, 3, null);
  }

  public final boolean plainSelected() {
    if (this.hasSelection()) {
      this.plainRange(this.selection);
      return true;
    }
    return false;
  }

  public final boolean boldSelected() {
    if (this.hasSelection()) {
      this.boldRange(this.selection);
      return true;
    }
    return false;
  }

  public final boolean italicizeSelected() {
    if (this.hasSelection()) {
      this.italicizeRange(this.selection);
      return true;
    }
    return false;
  }

  public final boolean underlineSelected() {
    if (this.hasSelection()) {
      this.underlineRange(this.selection);
      return true;
    }
    return false;
  }

  public final boolean toggleCaseSelected() {
    if (this.hasSelection()) {
      this.toggleCaseRange(this.selection);
      return true;
    }
    return false;
  }

  public final boolean capitalizeSelected() {
    if (this.hasSelection()) {
      this.capitalizeRange(this.selection);
      return true;
    }
    return false;
  }

  /**
   * The row's caret marker is drawn over the content only when nothing is selected, no element is
   * being edited and the layer is visible.
   */
  public final void draw(final Graphics graphics) {
    super.draw(graphics);
    if (this.hasSelection()) {
      return;
    }
    if (this.isEditing() || !this.visible) {
      return;
    }
    final FlowLine flowLine;
    final Marker marker = (flowLine = (FlowLine) this.children.elementAt(this.order)).createMarker();
    marker.draw(graphics);
  }

  /**
   * Clears the clipboard, then removes the range at the cursor so the clipboard ends up holding
   * exactly the cut elements in order. The cursor is left at range.first.
   */
  private void cutRange(final ItemRange range) {
    this.setSelected(false);
    if (this.isValidRange(range)) {
      this.clipboard.removeAllElements();
      this.setCursor(range.first);
      // Each removal shifts the next item to range.first, so the loop runs last - first + 1 times
      // without moving the cursor.
      for (int k = range.first; k <= range.last; ++k) {
        this.removeAtCursor();
      }
    } else {
      PaperLayer.log.info("PageDrawable", "PageDrawable: Invalid selection for cut");
    }
  }

  /**
   * The clipboard receives the same element objects, not copies; copies are made only when
   * pasting.
   */
  private void copyRange(final ItemRange range) {
    this.setSelected(false);
    if (this.isValidRange(range)) {
      this.clipboard.removeAllElements();
      for (int i = range.first; i <= range.last; ++i) {
        this.clipboard.addElement(this.items.elementAt(i));
      }
    } else {
      PaperLayer.log.info("PageDrawable", "Invalid selection for copy");
    }
  }

  /**
   * Cuts the single element at index n through the same path as a range cut.
   */
  public final void cutItem(final int n) {
    this.cutRange(new ItemRange(n, n));
  }

  public final void paste() {
    if (this.clipboard.size() > 0) {
      this.pasteItems(this.clipboard);
    } else {
      PaperLayer.log.info("PageDrawable", "PaperLayer: Nothing to paste, empty clipboard");
    }
  }

  /**
   * Builds a new layer from each row's getCopy(), rebuilding items from the new rows. The
   * selection ItemRange object is shared, and editIndex starts at -1.
   */
  public final Element getCopy() {
    final PaperLayer paperLayer;
    (paperLayer = new PaperLayer()).descent = this.descent;
    paperLayer.bottomMargin = this.bottomMargin;
    paperLayer.ascent = this.ascent;
    paperLayer.width = this.width;
    paperLayer.posX = this.posX;
    paperLayer.posY = this.posY;
    paperLayer.order = this.order;
    for (int i = 0; i < this.children.size(); ++i) {
      // Items are rebuilt from the copied rows' children, so the new layer's list and rows share
      // the same copies. The clipboard is not carried over.
      final FlowLine flowLine = (FlowLine) ((Element) this.children.elementAt(i)).getCopy();
      paperLayer.children.addElement(flowLine);
      for (int k = 0; k < flowLine.childCount(); ++k) {
        paperLayer.items.addElement(flowLine.children.elementAt(k));
      }
    }
    paperLayer.cursor = this.cursor;
    paperLayer.selection = this.selection;
    return paperLayer;
  }

  /**
   * While editing, any text except a newline or a space is added to the edited element, and a
   * newline or space only ends the edit. Otherwise any selection is cut and a new text element is
   * appended. Newline and space elements are appended plain; any other text becomes the focused
   * element being edited.
   */
  public final void insertText(final String text, final int fontStyle) {
    if (this.isEditing()) {
      if (!text.equals("\n") && !text.equals(" ")) {
        this.editSelection(new ItemRange(this.editIndex, this.editIndex), 6, text);
        return;
      }
      this.commitEdit();
    } else {
      if (this.hasSelection()) {
        this.cutRange(this.selection);
      }
      final TextLine textLine = new TextLine(text, fontStyle);
      if (!text.equals("\n") && !text.equals(" ")) {
        // Set after any cut, because append inserts at the cursor, so the new element lands at
        // this index.
        this.editIndex = this.cursor;
        textLine.setFocused(true);
      }
      this.append(textLine);
    }
  }

  private boolean isEditing() {
    return this.editIndex >= 0 && this.editIndex < this.items.size();
  }

  public final void commitEdit() {
    if (this.isEditing()) {
      this.editSelection(new ItemRange(this.editIndex, this.editIndex), 8, null);
    }
  }

  /**
   * Asking for the element already being edited does nothing; a different one first commits the
   * current edit.
   */
  public final void startEditing(final int editIndex) {
    if (this.isEditing()) {
      if (this.editIndex == editIndex) {
        return;
      }
      this.commitEdit();
    }
    this.editIndex = editIndex;
    // Set directly without finding its row, which `editSelection` does when it restores this saved
    // cursor. For example, editIndex 4 gives cursor 5, just after the edited element.
    this.cursor = this.editIndex + 1;
    this.editSelection(new ItemRange(this.editIndex, this.editIndex), 9, null);
  }

  /**
   * While editing, the last character is deleted. With a selection, the selection is cut.
   * Otherwise the item before the cursor is removed and left as the only clipboard content.
   */
  public final void backspace() {
    if (this.isEditing()) {
      this.editSelection(new ItemRange(this.editIndex, this.editIndex), 7, null);
    } else if (this.hasSelection()) {
      this.cutIfSelected();
    } else if (this.cursor > 0) {
      this.clipboard.removeAllElements();
      this.setCursor(this.cursor - 1);
      this.removeAtCursor();
    }
  }

  /**
   * For example, (2, 2) is a one-element range, while (-1, -1), (3, 2) and any last index at or
   * beyond items.size() are rejected.
   */
  private boolean isValidRange(final ItemRange range) {
    return range.first >= 0 && range.last >= 0 && range.first <= range.last && range.last < this.items.size();
  }

  public final void cutIfSelected() {
    if (this.hasSelection()) {
      this.cutRange(this.selection);
    }
  }

  /**
   * Copies the stored range whether or not it is active, after unmarking it.
   */
  public final void copy() {
    this.setSelected(false);
    this.copyRange(this.selection);
  }

  /**
   * Removes all elements and resets to one empty row with the cursor at 0, no selection and no
   * edit; the clipboard is kept.
   */
  public final void clear() {
    this.items.removeAllElements();
    this.children.removeAllElements();
    this.children.addElement(new FlowLine());
    this.order = 0;
    this.cursor = 0;
    this.selection = new ItemRange();
    this.editIndex = -1;
    super.ascent = 0;
  }

  /**
   * Joins the text of the text elements in the range and skips other elements. A single space goes
   * between two text elements whose `getSpaceWidth` is positive, even when non-text elements lie
   * between them. Returns null for an invalid range or text that is only whitespace.
   */
  private String getTextBetween(final ItemRange range) {
    if (range == null || this.items == null || this.items.size() == 0) {
      return null;
    }
    if (!this.isValidRange(range)) {
      return null;
    }
    PaperLayer.log.info("PageDrawable", "Get text between " + range.first + " and " + range.last);
    TextLine previous = null;
    TextLine textLine = null;
    final StringBuffer sb = new StringBuffer();
    for (int i = range.first; i <= range.last; ++i) {
      final Object element;
      if ((element = this.items.elementAt(i)) instanceof TextLine) {
        previous = textLine;
        textLine = (TextLine) element;
        if (previous != null && previous.getSpaceWidth(textLine) > 0) {
          sb.append(" ");
        }
        sb.append(textLine.text);
      }
    }
    final String string;
    if ((string = sb.toString()).trim().equals("")) {
      return null;
    }
    return string;
  }

  public final String getSelectedText() {
    if (this.hasSelection()) {
      return this.getTextBetween(this.selection);
    }
    return null;
  }

  public final String getAllText() {
    if (this.items == null || this.items.size() == 0) {
      return null;
    }
    return this.getTextBetween(new ItemRange(0, this.items.size() - 1));
  }

  /**
   * Writes every text element into paragraphs, turning each newline element into a paragraph
   * break. Style tags change only when the style differs from the previous element's, and all tags
   * open at the end are closed before the final paragraph.
   */
  public final String getHtml() {
    if (this.items == null || this.items.size() == 0) {
      return null;
    }
    final Enumeration elements = this.items.elements();
    TextLine textLine = null;
    int fontStyle = 0;
    final StringBuffer sb = new StringBuffer("<html><body><p>");
    while (elements.hasMoreElements()) {
      final Object element;
      if ((element = elements.nextElement()) instanceof TextLine) {
        final TextLine previous = textLine;
        final int previousStyle = fontStyle;
        // A newline element has no style, so the tags open before it are closed before the paragraph ends.
        fontStyle = (textLine = (TextLine) element).text.equals("\n") ? 0 : textLine.fontStyle;
        if (previous != null && previous.getSpaceWidth(textLine) > 0) {
          sb.append(" ");
        }
        // close the tags of the previous style and open those of the new one
        if (fontStyle != previousStyle) {
          // Tags close in reverse of their opening order (bold, underline, italic) so they nest.
          // For example, going from bold to bold+italic writes `</b><b><i>`.
          if (TextCase.isItalic(previousStyle)) {
            sb.append("</i>");
          }
          if (TextCase.isUnderline(previousStyle)) {
            sb.append("</u>");
          }
          if (TextCase.isBold(previousStyle)) {
            sb.append("</b>");
          }
          if (TextCase.isBold(fontStyle)) {
            sb.append("<b>");
          }
          if (TextCase.isUnderline(fontStyle)) {
            sb.append("<u>");
          }
          if (TextCase.isItalic(fontStyle)) {
            sb.append("<i>");
          }
        }
        // A newline element becomes the previous element for the next one, so spacing is judged
        // against it.
        if (textLine.text.equals("\n")) {
          sb.append("</p><p>");
          continue;
        }
        sb.append(textLine.text);
      }
    }
    if (TextCase.isItalic(fontStyle)) {
      sb.append("</i>");
    }
    if (TextCase.isUnderline(fontStyle)) {
      sb.append("</u>");
    }
    if (TextCase.isBold(fontStyle)) {
      sb.append("</b>");
    }
    sb.append("</p></body></html>");
    final String string;
    if ((string = sb.toString()).trim().equals("")) {
      return null;
    }
    return string;
  }

  @Override
  public final boolean isBreakable() {
    return true;
  }
}

/*
 * Lays out a horizontal run of child elements, with a cursor index between them, and keeps each
 * child's x position, the line's width and its vertical metrics in step as children are inserted,
 * removed, split off or merged. The first child sits 6 units right of posX, and each later child
 * follows its left neighbour by that neighbour's getSpaceWidth for it. insert and removeCurrent
 * shift all following children by a computed delta, while recalculate rebuilds descent,
 * bottomMargin, ascent and width from the children. splitAt, splitOff and merge move children
 * between two lines.
 */
package app.ui;

import java.util.Vector;

public final class FlowLine extends ItemGroup {

    /**
     * Ranges from 0 to children.size(); insert places the new child at cursor and then advances
     * it, and removeCurrent deletes the child at cursor.
     */
    public int cursor = 0;
    
    /**
     * Builds a 4-unit-high marker at the cursor gap: just right of posX at the start, past the
     * right edge at the end, otherwise filling the gap between neighbours with 1 unit spare each
     * side, e.g. left right edge 20 and next x 30 give x 21, width 8.
     */
    public final Marker createMarker() {
	
	Marker marker = new Marker();
	marker.setY(posY);
	marker.setHeight(4);
	marker.setColor(0);

	if(cursor == 0) {
	    marker.setX(posX + 1);
	    marker.setWidth(4);
	}
	else if(cursor == children.size()){
	    marker.setX(posX + width + 1);
	    marker.setWidth(4);
	}
	else {
	    Element next = (Element)children.elementAt(cursor);
	    Element item = (Element)children.elementAt(cursor - 1);

	    marker.setX(item.getRight() + 1);
	    marker.setWidth(next.getX() - item.getRight() - 2);
	}

	return marker;
	
    }

    public final Element getCopy() {
	
	// The copy holds each item's own getCopy() result, not the items themselves.
	FlowLine line = new FlowLine();

	line.descent = descent;
	line.bottomMargin = bottomMargin;
	line.ascent = ascent;
	
	line.width = width;
	line.posX = posX;
	line.posY = posY;

	line.cursor = cursor;
	
	for(int i = 0; i < children.size(); i++)
	    line.children.addElement(((Element)children.elementAt(i)).getCopy());

	return line;
	
    }

    /**
     * An empty line (ascent 0) reports 10 instead of 0.
     */
    public final int getDescent() { return (ascent == 0)? 10 : descent; }

    public final int getAscent() { return (ascent == 0)? 10 : ascent; }

    public final void removeCurrent() {

	if(cursor >= 0 && cursor < children.size()) {
	    children.removeElementAt(cursor);
	    // Removing the last child leaves nothing after it to shift.
	    if(children.size() == cursor)
		;
	    else {
		if(cursor != 0) {
		    Element next = (Element)children.elementAt(cursor);
		    Element item = (Element)children.elementAt(cursor - 1);
		    // delta is the old gap minus the spacing the new neighbours want, so subtracting it
		    // closes the hole left by the removed child.
		    int delta = next.getX() - item.getRight() - item.getSpaceWidth(next);
		    next.setX(next.getX() - delta);

		    for(int i = cursor + 1; i < children.size(); i++) {
			item = ((Element)children.elementAt(i));
			item.setX(item.getX() - delta);
		    }
		}
		else {
		    // the first item now sits 6 units after the line origin
		    Element first = (Element)children.elementAt(0);
		    // posX must be reassigned before setX, which receives the value saved here.
		    int shift = posX;
		    posX = first.getX() - 6;
		    setX(shift);
		}
	    }

	    recalculate();
	}
    }
    
    public final void setSelected(boolean toggle) {}
    
    /**
     * Moves trailing children whose right edge lies more than width past posX into a new line,
     * scanning from the end and stopping at the first that fits; child 0 never moves. The new
     * line's cursor counts the moved children, placing it at the end.
     */
    public final FlowLine splitAt(int width) {
	
	if(children.size() <= 1 || this.width <= width)
	    return null;

	FlowLine line = new FlowLine();
	line.posY = posY;
	    
	for(int i = children.size() - 1; i > 0; i--) {

	    Element item = (Element)children.elementAt(i);

	    if(item.getRight() - posX > width) {
		children.removeElementAt(i);
		line.children.insertElementAt(item, 0);
		// Each later iteration overwrites this, so the new origin ends 6 units before its first
		// child.
		line.posX = item.getX() - 6;
		line.cursor++;
	    }
	    else
		break;

	}

	recalculate();
	line.recalculate();
	    
	return line;
    }

    /**
     * Moves every child from the cursor onward into a new line, which is then placed at this
     * line's origin; with the cursor at the end the returned line is empty.
     */
    public final FlowLine splitOff() {

	FlowLine line = new FlowLine();
	line.posY = posY;

	if(cursor == children.size()) {
	    line.posX = posX;
	}
	else {
	    for(int i = children.size() - 1; i >= cursor; i--) {
		Element item = (Element)children.elementAt(i);
		children.removeElementAt(i);
		line.children.insertElementAt(item, 0);
		line.posX = item.getX() - 6;
	    }

	    line.setX(posX);
	    recalculate();
	    line.recalculate();
	}

	return line;
    }

    public final void insert(Element item) {

	children.insertElementAt(item, cursor++);
	item.setY(posY);

	if(item.getDescent() > descent)
	    descent = item.getDescent();
	if(item.getBottomMargin() > bottomMargin)
	    bottomMargin = item.getBottomMargin();

	ascent = descent + bottomMargin;

	if(children.size() == 1) {
	    width = 6 + item.getWidth();
	    item.setX(posX + 6);
	}
	else if(children.size() == cursor) {
	    // Appending: with previous x 10, width 20 and space 4, the item lands at x 34 and width
	    // grows by 4 plus the item's width.
	    Element previous = (Element)children.elementAt(cursor - 2);
	    int space = previous.getSpaceWidth(item);
	    item.setX(previous.getX() + previous.getWidth() + space);
	    width += space + item.getWidth();
	}
	else if(cursor == 1) {
	    Element next = (Element)children.elementAt(cursor);
	    int space = item.getSpaceWidth(next);
	    item.setX(posX + 6);
	    int delta = item.getWidth() + space;
	    width += delta;
	    next.setX(next.getX() + delta);
		
	    for(int i = cursor + 1; i < children.size(); i++) {
		Element mutable = (Element)children.elementAt(i);
		mutable.setX(mutable.getX() + delta);
	    }
	}
	else {
	    Element next = (Element)children.elementAt(cursor);
	    Element previous = (Element)children.elementAt(cursor - 2);	    

	    // before is the existing gap between previous and next; delta is how far next and all
	    // later children must move to make room for the item and its two spaces.
	    int before = next.getX() - previous.getX() - previous.getWidth();
	    int after = item.getSpaceWidth(next);
	    int space = previous.getSpaceWidth(item);
	    
	    int delta = space + item.getWidth() + after - before;

	    item.setX(previous.getX() + previous.getWidth() + space);
	    width += delta;
	    next.setX(next.getX() + delta);
		
	    for(int i = cursor + 1; i < children.size(); i++) {
		Element mutable = (Element)children.elementAt(i);
		mutable.setX(mutable.getX() + delta);
	    }
	}

    }

    /**
     * Width runs from posX to the right edge of the last child, or is 0 with no children.
     */
    public final void recalculate() {
	bottomMargin = descent = 0;

	Element element = null;
	    
	for(int i = 0; i < children.size(); i++) {
	    element = (Element)children.elementAt(i);
	    if(element.getDescent() > descent)
		descent = element.getDescent();
	    if(element.getBottomMargin() > bottomMargin)
		bottomMargin = element.getBottomMargin();
	}

	ascent = descent + bottomMargin;

	if(element != null) 
	    width = element.getX() + element.getWidth() - posX;
	else
	    width = 0;
    }

    /**
     * Appends the other line's children after a space and leaves that line empty with its fields
     * zeroed; when this line is empty the child vectors are swapped instead.
     */
    public final void merge(FlowLine line) {

	if(line == null || line.childCount() == 0)
	    return;

	line.setY(posY);

	if(children.size() == 0) {
	    Vector old = children;
	    line.setX(posX);
	    children = line.children;
	    line.children = old;
	    descent = line.descent;
	    bottomMargin = line.bottomMargin;
	    ascent = line.ascent;
	    width = line.width;
	    line.posY = line.posX = line.ascent = line.bottomMargin = line.descent = line.width = 0;
	    return;
	}

	int space = ((Element)children.lastElement()).getSpaceWidth((Element)line.children.firstElement());
	// The other line's first child sits 6 units in, so its origin goes 6 before the point space
	// units past this line's right edge, and only line.width minus 6 is added.
	line.setX(posX + width + space - 6);
	width += space + line.width - 6;

	if(line.descent > descent)
	    descent = line.descent;

	if(line.bottomMargin > bottomMargin)
	    bottomMargin = line.bottomMargin;

	ascent = descent + bottomMargin;

	for(int i = 0; i < line.children.size(); i++) 
	    children.addElement(line.children.elementAt(i));

	line.children.removeAllElements();
	line.posY = line.posX = line.ascent = line.bottomMargin = line.descent = line.width = 0;
    }

}

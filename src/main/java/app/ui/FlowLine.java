package app.ui;

import java.util.Vector;

public final class FlowLine extends ItemGroup {
    
    /**
     * Places a caret marker at the cursor: before the first item, past the line end, or in the gap
     * between the two items around the cursor.
     */
    public final Marker createMarker() {
	
	Marker marker = new Marker();
	marker.setY(depth);
	marker.setKind(4);
	marker.setGroup(0);

	if(cursor == 0) {
	    marker.setX(origin + 1);
	    marker.setWidth(4);
	}
	else if(cursor == items.size()){
	    marker.setX(origin + length + 1);
	    marker.setWidth(4);
	}
	else {
	    Element next = (Element)items.elementAt(cursor);
	    Element item = (Element)items.elementAt(cursor - 1);

	    marker.setX(item.getRight() + 1);
	    // Leaves one unit clear on each side. With the left item ending at 20 and the next
	    // starting at 30, the marker gets x 21 and width 8.
	    marker.setWidth(next.getX() - item.getRight() - 2);
	}

	return marker;
	
    }

    public final Element getNext() {
	
	// The copy holds each item's own getNext() result, not the items themselves.
	FlowLine line = new FlowLine();

	line.maxWidth = maxWidth;
	line.maxHeight = maxHeight;
	line.size = size;
	
	line.length = length;
	line.origin = origin;
	line.depth = depth;

	line.cursor = cursor;
	
	for(int i = 0; i < items.size(); i++)
	    line.items.addElement(((Element)items.elementAt(i)).getNext());

	return line;
	
    }

    /**
     * An empty line (size 0) reports 10 instead of 0.
     */
    public final int getDescent() { return (size == 0)? 10 : maxWidth; }

    public final int getAscent() { return (size == 0)? 10 : size; }

    public final void removeCurrent() {

	if(cursor >= 0 && cursor < items.size()) {
	    items.elementAt(cursor);
	    items.removeElementAt(cursor);
	    // Removing the last item leaves no later items to shift.
	    if(items.size() == cursor)
		;
	    else {
		if(cursor != 0) {
		    Element next = (Element)items.elementAt(cursor);
		    Element item = (Element)items.elementAt(cursor - 1);
		    // Pulls the next item back so only the normal space separates it from its left
		    // neighbour. Every later item moves by the same delta.
		    int delta = next.getX() - item.getRight() - item.getSpaceWidth(next);
		    next.setX(next.getX() - delta);

		    for(int i = cursor + 1; i < items.size(); i++) {
			item = ((Element)items.elementAt(i));
			item.setX(item.getX() - delta);
		    }
		}
		else {
		    // the first item now sits 6 units after the line origin
		    Element first = (Element)items.elementAt(0);
		    // origin must be reassigned before setX, which receives the value saved here.
		    int shift = origin;
		    origin = first.getX() - 6;
		    setX(shift);
		}
	    }

	    recalculate();
	}
    }
    
    public final void setSelected(boolean toggle) {}
    
    public final FlowLine splitAt(int width) {
	
	// Null means no split: the line has a single item or already fits.
	if(items.size() <= 1 || length <= width)
	    return null;

	FlowLine line = new FlowLine();
	line.depth = depth;
	    
	// Stops at index 1, so the first item always stays. The new line's origin ends 6 before the
	// leftmost moved item, and its cursor ends at its end.
	for(int i = items.size() - 1; i > 0; i--) {

	    Element item = (Element)items.elementAt(i);

	    if(item.getRight() - origin > width) {
		items.removeElementAt(i);
		line.items.insertElementAt(item, 0);
		line.origin = item.getX() - 6;
		line.cursor++;
	    }
	    else
		break;

	}

	recalculate();
	line.recalculate();
	    
	return line;
    }

    public final FlowLine splitOff() {

	FlowLine line = new FlowLine();
	line.depth = depth;

	// With the cursor at the end, the new line is empty and only takes this origin.
	if(cursor == items.size()) {
	    line.origin = origin;
	}
	else {
	    for(int i = items.size() - 1; i >= cursor; i--) {
		Element item = (Element)items.elementAt(i);
		items.removeElementAt(i);
		line.items.insertElementAt(item, 0);
		line.origin = item.getX() - 6;
	    }

	    line.setX(origin);
	    recalculate();
	    line.recalculate();
	}

	return line;
    }

    public final void insert(Element item) {

	// Cursor may be 0 through size. After the increment it points just past the new item.
	items.insertElementAt(item, cursor++);
	item.setY(depth);

	if(item.getDescent() > maxWidth)
	    maxWidth = item.getDescent();
	if(item.getBottomMargin() > maxHeight)
	    maxHeight = item.getBottomMargin();

	size = maxWidth + maxHeight;

	if(items.size() == 1) {
	    length = 6 + item.getWidth();
	    item.setX(origin + 6);
	}
	else if(items.size() == cursor) {
	    Element previous = (Element)items.elementAt(cursor - 2);
	    int space = previous.getSpaceWidth(item);
	    item.setX(previous.getX() + previous.getWidth() + space);
	    length += space + item.getWidth();
	}
	else if(cursor == 1) {
	    Element next = (Element)items.elementAt(cursor);
	    int space = item.getSpaceWidth(next);
	    item.setX(origin + 6);
	    int delta = item.getWidth() + space;
	    length += delta;
	    next.setX(next.getX() + delta);
		
	    for(int i = cursor + 1; i < items.size(); i++) {
		Element mutable = (Element)items.elementAt(i);
		mutable.setX(mutable.getX() + delta);
	    }
	}
	else {
	    Element next = (Element)items.elementAt(cursor);
	    Element previous = (Element)items.elementAt(cursor - 2);	    

	    int before = next.getX() - previous.getX() - previous.getWidth();
	    int after = item.getSpaceWidth(next);
	    int space = previous.getSpaceWidth(item);
	    
	    // The new spacing replaces the old gap. Previous at x 10 with width 5 and next at 20 give
	    // before 5. With space 3, width 8 and after 3, delta is 9 and next moves to 29.
	    int delta = space + item.getWidth() + after - before;

	    item.setX(previous.getX() + previous.getWidth() + space);
	    length += delta;
	    next.setX(next.getX() + delta);
		
	    for(int i = cursor + 1; i < items.size(); i++) {
		Element mutable = (Element)items.elementAt(i);
		mutable.setX(mutable.getX() + delta);
	    }
	}

    }

    public final void recalculate() {
	maxHeight = maxWidth = 0;

	Element element = null;
	    
	for(int i = 0; i < items.size(); i++) {
	    element = (Element)items.elementAt(i);
	    if(element.getDescent() > maxWidth)
		maxWidth = element.getDescent();
	    if(element.getBottomMargin() > maxHeight)
		maxHeight = element.getBottomMargin();
	}

	size = maxWidth + maxHeight;

	// length runs from origin to the last item's right edge. An empty line gives 0.
	if(element != null) 
	    length = element.getX() + element.getWidth() - origin;
	else
	    length = 0;
    }

    public final void merge(FlowLine line) {

	if(line == null || line.childCount() == 0)
	    return;

	line.setY(depth);

	// Swaps vectors, so line is left holding this line's empty vector. cursor is not changed.
	if(items.size() == 0) {
	    Vector old = items;
	    line.setX(origin);
	    items = line.items;
	    line.items = old;
	    maxWidth = line.maxWidth;
	    maxHeight = line.maxHeight;
	    size = line.size;
	    length = line.length;
	    line.depth = line.origin = line.size = line.maxHeight = line.maxWidth = line.length = 0;
	    return;
	}

	int space = ((Element)items.lastElement()).getSpaceWidth((Element)line.items.firstElement());
	// line's first item sits 6 after its origin, so this places it space units past this line's
	// end. The same 6 is dropped from the added length.
	line.setX(origin + length + space - 6);
	length += space + line.length - 6;

	if(line.maxWidth > maxWidth)
	    maxWidth = line.maxWidth;

	if(line.maxHeight > maxHeight)
	    maxHeight = line.maxHeight;

	size = maxWidth + maxHeight;

	for(int i = 0; i < line.items.size(); i++) 
	    items.addElement(line.items.elementAt(i));

	line.items.removeAllElements();
	line.depth = line.origin = line.size = line.maxHeight = line.maxWidth = line.length = 0;
    }

}

package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ItemGroup extends BaseElement {

	public int order = 0;

	/** List of elements that belong to this group. */
	public Vector children = new Vector();

	/** Draws all elements that belong to this group. */
	public void draw(Graphics g) {
		// Children paint in vector order, so later children are drawn over earlier ones.
		for (int i=0; i < children.size(); i++) {
			((Element) children.elementAt(i)).draw(g);
		}
	}

	public final void setX(int x) {
		// Children move by the same delta and keep their offsets. With the group at 10 and a child
		// at 15, setX(20) puts the child at 25.
		int dx = x - this.posX;
		this.posX = x;
		for (int i=0; i < children.size(); i++) {
			Element e = (Element) children.elementAt(i);
			e.setX(e.getX() + dx);
		}
	}

	public final void setY(int y) {
		int dy = y - this.posY;
		this.posY = y;
		for (int i=0; i < children.size(); i++) {
			Element e = (Element) children.elementAt(i);
			e.setY(e.getY() + dy);
		}
	}
	
	public final int childCount() {
		return children.size();
	}

	/**
	 * A group is breakable iff its last child element is breakable.
	 * A group with no child elements is breakable.
	 */
	public boolean isBreakable() {
		if (children.size() == 0) return true;
		Element last = (Element) children.lastElement();
		return last.isBreakable();
	}

}

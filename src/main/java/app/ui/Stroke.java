/*
 * Keeps the ordered points of one pen stroke, appended in the order they are added.
 */
package app.ui;

import java.util.Vector;

/**
 * Strokes contain points.
 */
public final class Stroke {

	/** Points. */
	public Vector points = new Vector();

	/**
	 * Seeding the list with start means firstPoint has an element to return right after
	 * construction.
	 */
	public Stroke(Point start) {
		points.addElement(start);
	}

	public final void addPoint(Point p) {
		points.addElement(p);
	}

	public final Point getPoint(int index) {
		return (Point) points.elementAt(index);
	}

	public final int pointCount() {
		return points.size();
	}

	public final Point firstPoint() {
		return (Point) points.firstElement();
	}
}

package app.ui;

public final class Point2 {

	public int x;
	public int y;

	public Point2() {
		// The default point is (-1, -1), not the origin, so checks for it must compare with -1.
		this(-1, -1);
	}

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}

}

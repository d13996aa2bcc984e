package app.ui;

/**
 * An inclusive range of item indexes on a page, from first to last.
 */
public final class ItemRange {

	public int first;
	public int last;

	public ItemRange() {
		// The default range is (-1, -1), not (0, 0), so checks for it must compare with -1.
		this(-1, -1);
	}

	public ItemRange(int first, int last) {
		this.first = first;
		this.last = last;
	}

}

package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple popup menu. Pass in a list of strings to be rendered
 * when this object is painted.
 */
public final class TextPopup extends ImageLayer implements PaperHost {

	/** Line store. */
	public String[] lines = null;

	/** Padding between the lines and the boundary of the pane. */
	public int topPadding = 12;
	private int leftPadding = 2, rightPadding = 2;

	public Font normalFont, titleFont;

	/** We need a reference to this so we can handle events. */
	public RingLayer listener;

	/** See <code>setLines()</code>. */
	private int highlightStart = 0;

	/** Anchor point for text. Default is <code>BASELINE | LEFT</code>*/
	private int textAnchor = Graphics.BASELINE | Graphics.LEFT;

	/** Theme; selects the colour bands drawn at the top and bottom. */
	public int theme = 0x000077;

	private static int[] primaryGradient = {
		0x5BB47D, 
		0xA0F3AB, 
		0x85E299, 
		0x96D8AE, 
		0xDBF6DF, 
		0xEFFBF1 };
	private static int[] primaryGradientReversed = {
		0x96D8AE, 
		0x85E299, 
		0xA0F3AB, 
		0x5BB47D  };

	private static int[] secondaryGradient = {
		0x5EB1DB, 
		0x87D3FC, 
		0x76BBE8, 
		0x8BBBDD, 
		0xDBE7F3, 
		0xEFF4FA };

	private static int[] secondaryGradientReversed = {
		0x8BBBDD, 
		0x76BBE8, 
		0x87D3FC, 
		0x5EB1DB };

	public TextPopup(int width, int height, RingLayer listener) throws IOException {
		// This first image fixes the height, and renderText replaces it with one as wide as the
		// widest line.
		super(Image.createImage(width, height));
		normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The first line's font is underlined small system text.
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		this.listener = listener;
		setVisible(false);
	}

	private void drawBands(Graphics g, int[] top, int[] bottom) {
		if (g == null) return;
		if (top != null) {
			for (int i=0; i < top.length; i++) {
				g.setColor(top[i]);
				g.drawLine(0, i, getWidth(), i);
			}
		}
		if (bottom != null) {
			// The bottom bands fill the last bottom.length rows of the image.
			for (int i=0, j=getHeight()-bottom.length; i < bottom.length; i++, j++) {
				g.setColor(bottom[i]);
				g.drawLine(0, j, getWidth(), j);
			}
		}
	}

	private void renderText() {
		Graphics g = image.getGraphics();
		if (lines == null || lines.length == 0) return;

		// The first line is measured in titleFont and the rest in normalFont, matching how each one
		// is drawn.
		int mw = titleFont.stringWidth(lines[0]), smw = -1;

		for (int i=1; i < lines.length; i++) {
			if ((smw = normalFont.stringWidth(lines[i])) > mw) mw = smw;
		}

		int ncolor = 0;
		ncolor = g.getColor();

		// The width is the widest line plus both paddings, for example 80 + 2 + 2 = 84, and the
		// height is unchanged.
		setImage(Image.createImage(mw + leftPadding + rightPadding, getHeight()));
		g = image.getGraphics();

		// Only themes 0x006666 and 0x007700 get the primary bands; any other value, including the
		// default 0x000077, gets the secondary ones.
		switch (theme) {
		case 0x006666:
		case 0x007700:
			drawBands(g, primaryGradient, primaryGradientReversed);
			break;
		default:
			drawBands(g, secondaryGradient, secondaryGradientReversed);
			break;
		}

		Font f = g.getFont();

		int x = leftPadding;
		// The first baseline uses normalFont's metrics even though the first line is drawn in
		// titleFont.
		int y = topPadding + normalFont.getBaselinePosition();

		g.setFont(titleFont);
		g.setColor(0x006666);
		g.drawString(lines[0], x, y, textAnchor);

		g.setFont(normalFont);
		for (int i = 1; i < lines.length; i++) {
			y += normalFont.getHeight();
			// highlightStart must lie between 0 and the length of every line after the first, or
			// substring throws. The first line is never split.
			if (highlightStart == lines[i].length()) {
				g.setColor(0x006666);
				g.drawString(lines[i], x, y, textAnchor);
			} else {
				String front = lines[i].substring(0, highlightStart),
					back = lines[i].substring(highlightStart);

				g.setColor(0x006666);
				g.drawString(front, x, y, textAnchor);

				int backX = x + normalFont.stringWidth(front);
				// Text from highlightStart to the end of the line is drawn in 0xCC3333, and the
				// front stays 0x006666.
				g.setColor(0xCC3333);
				g.drawString(back, backX, y, textAnchor);
			}
		}
		g.setFont(f);
		// The colour was read from the previous image's Graphics and is applied to the new one.
		g.setColor(ncolor);
	}

	/**
	 * Sets text to contain <code>lines</code>, which get printed vertically with 
	 * text leading given by the height of <code>normalFont</code>.
	 *
	 * Will not draw anything if <code>lines</code> has length == 0 or is null.
	 * highlightStart determines where the highlighted part of the lines starts.
	 * If highlightStart is 0, entire text in line is highlighted. If highlightStart is
	 * <code>lines[i].length()</code>, no part of the line is highlighted.
	 */
	public final void setLines(String[] lines, int highlightStart) {
		this.highlightStart = highlightStart;
		this.lines = lines;
		renderText();
	}

	/**
	 * Selects the line under a tap stroke, or resets the listener when
	 * a corner stroke is drawn inside this popup.
	 */
	public final void applyStrokes(Stroke[] strokes) {
		if (strokes == null || strokes.length == 0) return;
		// Only the first stroke is analysed.
		StrokeAnalyzer analyzer = new StrokeAnalyzer(strokes[0].points);
		String s = "";
		if ("<>".equals((s = analyzer.recognize()))) {
			// clicked on a line
			Point cp = (Point) strokes[0].points.elementAt(0);
			// Only x is tested here; selectLine rejects a row that is out of range.
			if (cp.posX > this.getX() && cp.posX < this.getX() + this.getWidth()) {
				// With topPadding 12 and a line height of 14, a tap 40 pixels below the top
				// selects row (40 - 12) / 14 = 2. Division truncates toward zero, so a tap up to
				// 13 pixels above topPadding still gives row 0.
				selectLine((cp.posY - getY() - topPadding) / normalFont.getHeight());
			}
		} else {
			if (StrokeAnalyzer.isCornerStroke(s, analyzer)) {
				Point[] bounds = analyzer.getBounds();
				// A corner stroke counts only if the centre of its bounding box lies strictly
				// inside the popup.
				int x = bounds[0].posX + ((bounds[1].posX - bounds[0].posX)/ 2);
				int y = bounds[0].posY + ((bounds[1].posY - bounds[0].posY) / 2);
				if (x < getX() + getWidth() && x > getX() &&
				    y > getY() && y < getY() + getHeight()) {
					listener.reset();
					return;
				}
			}
		}
	}

	/* Calls listener.handleCommand() with the specified line.*/
	public final boolean selectLine(int line) {
		// Row 0 is the title line, yet it can be selected like any other row.
		if (lines == null || line < 0 || line >= lines.length) return false;
		listener.handleCommand(lines[line]);
		return true;
	}

}

/*
 * A button element 30 pixels high: the constructor sets its ascent, descent and width from the
 * default font, and draw paints a blue rounded box with white text measured from getTop.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A button 30 high with its text centred. As with ImageItem, its bottom edge is at posY.
 */
public final class Label extends BaseElement
{
	private static final int HEIGHT = 30;
	private static final int MARGIN = 10;
	private final String text;

	public Label(String text)
	{
		this.text = text;
		ascent = HEIGHT;
		descent = HEIGHT;
		bottomMargin = 0;
		// The width is the text width plus a 10-pixel margin on each side, so text 60 pixels wide
		// gives a button 80 wide.
		width = Font.getDefaultFont().stringWidth(text) + MARGIN + MARGIN;
	}

	public final void draw(Graphics g)
	{
		// The box starts 2 pixels below getTop and is HEIGHT - 4 = 26 pixels high.
		int top = getTop() + 2;
		g.setColor(0x003a9dcf);
		g.fillRoundRect(posX, top, width, HEIGHT - 4, 8, 8);
		g.setColor(0x00ffffff);
		g.setFont(Font.getDefaultFont());
		// The text's top is set so the font height sits centred in the 26-pixel box; a 16-pixel
		// font starts (26 - 16) / 2 = 5 pixels down.
		g.drawString(text, posX + width / 2, top + (HEIGHT - 4 - Font.getDefaultFont().getHeight()) / 2,
				Graphics.TOP | Graphics.HCENTER);
	}

	public final boolean isBreakable()
	{
		return true;
	}

	public final void setSelected(boolean value)
	{
	}

	public final Element getCopy()
	{
		return this;
	}
}

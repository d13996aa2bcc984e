package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The text cursor, drawn in the gap at the cursor position as a bar standing on the baseline
 * posY.
 */
public final class Marker extends BaseElement
{
	private int height;
	private int color;

	public final void setWidth(int width)
	{
		this.width = width;
	}

	public final void setHeight(int height)
	{
		this.height = height;
	}

	public final void setColor(int color)
	{
		this.color = color;
	}

	public final void draw(Graphics g)
	{
		g.setColor(color);
		g.fillRect(posX, posY - height, width, height);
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

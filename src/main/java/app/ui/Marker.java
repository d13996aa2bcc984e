package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The text cursor, drawn in the gap at the cursor position as a bar standing on the baseline
 * posY: kind is its height and group its colour.
 */
public final class Marker extends BaseElement
{
	private int kind;
	private int group;

	public final void setWidth(int width)
	{
		this.width = width;
	}

	public final void setKind(int kind)
	{
		this.kind = kind;
	}

	public final void setGroup(int group)
	{
		this.group = group;
	}

	public final void draw(Graphics g)
	{
		g.setColor(group);
		g.fillRect(posX, posY - kind, width, kind);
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

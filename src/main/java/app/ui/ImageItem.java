package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An element that keeps the size of an image and draws it.
 */
public class ImageItem extends BaseElement {
	public Image image;

	public ImageItem() {}

	/**
	 * ascent and descent are both the image height and bottomMargin is 0, so the image's bottom
	 * edge sits at posY. A null image leaves the sizes unset.
	 */
	public ImageItem(Image image) {
		this.image = image;
		if (image != null) {
			ascent = image.getHeight();
			descent = ascent;
			width = image.getWidth();
			bottomMargin = 0;
		}
	}

	final public boolean isBreakable() {
		return true;
	}

	public final void draw(Graphics g) {
		if (image != null) {
			g.drawImage(image, posX, posY, Graphics.LEFT | Graphics.BOTTOM);
		}
	}
	
	public final void setSelected(boolean selected) {
		// no effect for the image item
	}

	/**
	 * Image items are shared rather than duplicated, so changes to the "copy" reach the original.
	 */
	public final Element getCopy() {
		// the same instance serves as the copy
		return this;
	}
}

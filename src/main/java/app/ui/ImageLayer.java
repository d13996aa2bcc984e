package app.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * A layer showing one image. The canvas hands it pen strokes through PaperHost; layers lists the
 * layers that are shown with it, topmost first.
 */
public class ImageLayer extends Sprite implements PaperHost
{
	public Image image;
	public Layer[] layers;
	public boolean transparent = true;
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	public int scale;

	public ImageLayer(Image image)
	{
		super(image);
		this.image = image;
	}

	/**
	 * The layer takes the new image's size.
	 */
	public void setImage(Image image)
	{
		super.setImage(image, image.getWidth(), image.getHeight());
		this.image = image;
	}

	/**
	 * A missing image is logged by Utils.loadImage.
	 */
	public static ImageLayer createLayer(String path)
	{
		return new ImageLayer(Utils.loadImage(path));
	}

	/**
	 * Appends the layers in order, so the first one is painted on top.
	 */
	public static void attachLayers(LayerManager manager, Layer[] layers)
	{
		for (int i = 0; i < layers.length; i++) {
			manager.append(layers[i]);
		}
	}

	/**
	 * By default a point is taken when it lies inside the layer.
	 */
	public boolean containsPoint(int x, int y)
	{
		return x >= getX() && x < getX() + getWidth() && y >= getY() && y < getY() + getHeight();
	}

	/**
	 * A plain image takes no strokes.
	 */
	public void applyStrokes(Stroke[] strokes)
	{
	}

	public Layer[] getLayers()
	{
		return layers;
	}
}

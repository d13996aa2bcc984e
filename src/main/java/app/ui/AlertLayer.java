/*
 * Builds and shows a modal alert box made of a top image, a title label, a center image redrawn on
 * each show, and a bottom image, all attached once to a private LayerManager. show lays out an
 * optional icon and the wrapped message in a PaperLayer. It then sizes the center image to fit,
 * draws the content, the edge strips and an OK button into it, centers the whole stack on the
 * owner canvas and makes the layers visible. paintAlert draws the manager at the origin. hide, or
 * a recognized stroke that starts on the OK button, hides the layers again. show, hide and
 * paintAlert synchronize on the instance, so painting never sees a half-built alert.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

public final class AlertLayer extends EditorCanvas {
	private final Image[] icons;

	public Label okButton;

	public LayerManager layerManager;

	/**
	 * One color per pixel column, drawn from x = 0 rightwards down the left edge of the center
	 * image.
	 */
	private static final int leftStripColors[] = { 0x003a9dcf, 0x008cd7ff, 0x0088d0f6, 0x008cc8e6 };

	/**
	 * One color per pixel column along the right edge, with the last entry on column width - 1.
	 */
	private static final int rightStripColors[] = { 0x00fcfcfc, 0x00f0f0f0, 0x00e1e1e1, 0x00a3bbc6, 0x005da1c4,
			0x008cd7ff, 0x003a9dcf };

	/**
	 * Holds the icon and the message text and is drawn into the center image; it is not in layers,
	 * so the manager never paints it directly.
	 */
	private PaperLayer textContainer;

	private final EditorCanvas titleLabel;

	private ImageLayer bottomImage;

	private ImageLayer topImage;

	private RingCanvas owner;

	public AlertLayer(RingCanvas owner) {
		// Super-class keeps the alert's center area with the
		// strips on the left and right side; its height is
		// set when an alert is shown.
		super(222, 1);

		topImage = ImageLayer.createLayer("/alert_top.png");
		bottomImage = ImageLayer.createLayer("/alert_bottom.png");

		titleLabel = new EditorCanvas(200, 18, 0);
		titleLabel.enabled = false;
		titleLabel.setCursorVisible(false);

		textContainer = new PaperLayer(210, 0);
		textContainer.visible = false;
		textContainer.setX(5);
		textContainer.setY(0);

		icons = Utils.loadImages(new String[] {
				"/alert_alarm_icon.png", "/alert_confirm_icon.png", "/alert_error_icon.png", "/alert_info_icon.png",
				"/alert_loading_icon.png", "/alert_warning_icon.png" });

		okButton = new Label(" OK ");

		layerManager = new LayerManager();

		this.owner = owner;

		// show and hide walk this array, so every layer listed here appears and disappears
		// together.
		layers = new Layer[4];
		layers[0] = this;
		layers[1] = titleLabel;
		layers[2] = topImage;
		layers[3] = bottomImage;

		// one-time attachment of the layers
		ImageLayer.attachLayers(layerManager, layers);
		// The alert starts hidden until the first show call.
		hide();
	}

	final synchronized public void paintAlert(Graphics g) {
		layerManager.paint(g, 0, 0);
	}

	/**
	 * @param iconIndex
	 *            index of the icon; any value out of range shows no icon
	 */
	final synchronized public void show(String title, String message, int iconIndex) {
		textContainer.clear();
		int iconWidth = 0;
		ImageItem icon = null;
		// A null icon array or an index outside 0..5 leaves iconWidth at 0 and adds no icon.
		if (icons != null && iconIndex >= 0 && iconIndex < icons.length) {
			icon = new ImageItem(icons[iconIndex]);
			iconWidth = icon.width;
			textContainer.append(icon);
		}

		titleLabel.enabled = true;

		titleLabel.clear();

		titleLabel.appendText(title, 9);
		titleLabel.enabled = false;

		/**
		 * If there is no text, don't reserve the text area height
		 */
		if (message != null) {
			// The text width leaves room for the icon plus 6 pixels on each side, e.g. a 32-pixel
			// icon gives 210 - 32 - 6 - 6 = 166.
			PaperLayer text = new PaperLayer(210 - iconWidth - 6 - 6, 0);
			text.visible = false;
			// Each '\n' splits off a hard line. Its words become separate TextLine elements, and a
			// "\n" element goes between hard lines but not after the last one.
			String[] lines = Utils.split(message, '\n');
			for (int i = 0; i < lines.length; i++) {
				String softLines[] = Utils.tokenize(lines[i]);
				for (int k = 0; k < softLines.length; k++) {
					text.append(new TextLine(softLines[k], 0));
				}
				if (i < lines.length - 1) {
					text.append(new TextLine("\n", 0));
				}
			}
			textContainer.append(text);
			text.setY(0);

			// Whichever of icon and text is shorter is shifted down so the two sit level.
			if (icon != null) {
				if (text.getAscent() > icon.getAscent()) {
					icon.setY((text.getAscent() + icon.getAscent()) / 2);
				} else {
					text.setY((icon.getAscent() - text.getAscent()) / 2);
				}
			}
		}

		// the loading alert (icon 4) has no OK button
		if (iconIndex == 4) {
			// The height is the content plus a third of the button height as padding, plus the
			// full button height when the button is shown. For example, content 60 and button 18
			// give 66 for loading or 84 otherwise.
			setImage(Image.createImage(222, textContainer.getAscent() + okButton.getAscent() / 3));
		} else {
			setImage(Image.createImage(222, textContainer.getAscent() + okButton.getAscent() + okButton.getAscent() / 3));
		}

		// A new image is created on every show, so each call redraws everything.
		Graphics g = image.getGraphics();
		textContainer.draw(g);

		for (int i = 0; i < leftStripColors.length; i++) {
			g.setColor(leftStripColors[i]);
			g.drawLine(i, 0, i, getHeight());
		}

		// j starts at width minus the color count; with width 222 it covers columns 215 to 221.
		for (int i = 0, j = getWidth() - rightStripColors.length; i < rightStripColors.length; i++, j++) {
			g.setColor(rightStripColors[i]);
			g.drawLine(j, 0, j, getHeight());
		}

		if (iconIndex != 4) {
			okButton.setX((getWidth() - okButton.width) / 2);
			okButton.setY(getHeight());

			okButton.draw(g);
		}
		
		// The horizontal position centers on the top image width, and the vertical position
		// centers the top, center and bottom heights together. For example, owner 320 high, top
		// 30, center 84 and bottom 10 give (320 - 30 - 84 - 10) / 2 = 98.
		int alertX = (owner.getWidth() - topImage.getWidth()) / 2;
		int alertY = (owner.getHeight() - topImage.getHeight() - getHeight() - bottomImage.getHeight()) / 2;
		
		topImage.setPosition(alertX, alertY);
		
		titleLabel.setPosition(alertX + 12, alertY + 7);
		
		// The center image sits directly under the top image, and the bottom image sits directly
		// under the center.
		setPosition(alertX, alertY + topImage.getHeight());
		bottomImage.setPosition(alertX, alertY + topImage.getHeight() + getHeight());
		
		for (int i = 0; i < layers.length; i++) {
			layers[i].setVisible(true);
		}
	}

	final synchronized public void hide() {
		for (int i = 0; i < layers.length; i++) {
			layers[i].setVisible(false);
		}
	}

	/**
	 * Only the first stroke counts: it must be recognized as "<>" and its first point must land on
	 * the OK button.
	 */
	public final void applyStrokes(Stroke[] strokes) {
		if (strokes == null || strokes.length == 0) {
			return;
		}

		StrokeAnalyzer analyzer = new StrokeAnalyzer(strokes[0].points);
		String shapeId = analyzer.recognize();

		if (!"<>".equals(shapeId)) {
			return;
		}

		Point p = (Point) strokes[0].points.elementAt(0);
		// transpose to this layer's local coordinates
		p.setPosition(p.posX - getX(), p.posY - getY());

		// The hit test is inclusive on all four button edges.
		if (p.posX >= okButton.posX && p.posY >= okButton.getTop() && p.posX <= okButton.getRight()
				&& p.posY <= okButton.getBottom()) {
			hide();
		}
	}

	/**
	 * Every point counts as inside, whatever the alert's bounds.
	 */
	public final boolean containsPoint(int x, int y) {
		return true;
	}
}

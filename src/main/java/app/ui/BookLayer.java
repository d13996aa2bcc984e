/*
 * Draws a 640x320 solid background and groups a two-page book over it: a message editor page and
 * an address page, each with a tab sprite. The five-entry layers array holds the active page, its
 * tab, the book image, the other tab and this background. showToPage and showMessagePage swap the
 * page and tabs in slots 0, 1 and 3. Most public methods forward to the message editor or the
 * address layer. editWord, closeDetail and showAlternatesFor act on the owner's ring layer
 * instead.
 */
package app.ui;

import com.dradefen.DradeFen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;

public final class BookLayer extends ImageLayer {
	private static final Logger log = LoggerFactory.getLogger();

	private final ImageLayer bookLayer;
	private final EditorCanvas messagePaperLayer;
	private final AddressLayer toPaperLayer;
	private final SpriteButton messageTab;
	private final SpriteButton toTab;
	private final RingCanvas owner;

	public BookLayer(RingCanvas owner) throws IOException {
		super(Image.createImage(640, 320));

		Graphics buffer;
		(buffer = this.image.getGraphics()).setColor(0x00117BAE);
		buffer.fillRect(0, 0, this.image.getWidth()
				, this.image.getHeight());

		this.owner = owner;

		// Both pages are placed at 75,35 so that swapping one for the other shows it in the same
		// spot.
		messagePaperLayer = new EditorCanvas(495, 250, this);
		messagePaperLayer.scale = 70;
		messagePaperLayer.marginLeft = 30;

		messagePaperLayer.marginRight = 0;
		messagePaperLayer.marginTop = 20;
		log.info("BookLayer","messagePaperLayer created");
		messagePaperLayer.setPosition(75, 35);

		toPaperLayer = new AddressLayer(495, 250, owner);
		log.info("BookLayer","toPaperLayer created");

		toPaperLayer.setPosition(75, 35);

		bookLayer = new ImageLayer(Image.createImage("/book.png"));
		bookLayer.setPosition(0, 4);

		// Each tab overrides applyStrokes and ignores the strokes, so any stroke on a tab calls
		// back into the owner canvas.
		messageTab = new SpriteButton(Image
				.createImage("/message_tab.png")
				, new Point(14, 14), new Point(37, 124)) {
			public final void applyStrokes(Stroke[] strokes) {
				BookLayer.this.owner.switchToBook();
			}
		};
		// Both tabs sit at x = 600; y = 86 and y = 14 give the two tab slots.
		messageTab.setPosition(600, 86);

		toTab = new SpriteButton(Image.createImage("/to_tab.png")
				, new Point(14, 14), new Point(37, 81)) {
			public final void applyStrokes(Stroke[] strokes) {
				BookLayer.this.owner.switchToRing();
			}
		};
		toTab.setPosition(600, 14);

		// Slots 2 and 4 never change; the page methods below only reassign slots 0, 1 and 3.
		layers = new Layer[5]; 
		layers[0] = messagePaperLayer;
		layers[1] = messageTab;
		layers[2] = bookLayer;
		layers[3] = toTab;
		layers[4] = this;
	}

	/**
	 * Only the array entries change here; whoever paints the layers must read the array again to
	 * show the switch.
	 */
	public final void showToPage() {
		layers[0] = toPaperLayer;
		layers[1] = toTab;
		layers[3] = messageTab;
	}

	public final void showMessagePage() {
		layers[0] = messagePaperLayer;
		layers[1] = messageTab;
		layers[3] = toTab;
	}

	/**
	 * These editing calls always go to the message page, even while the address page is in slot 0.
	 */
	public final void appendText(String message, int fontStyle) {
		messagePaperLayer.appendText(message, fontStyle);
	}

	public final void cut() {
		messagePaperLayer.cut();
	}

	public final void copy() {
		messagePaperLayer.copy();
	}

	public final void paste() {
		messagePaperLayer.paste();
	}

	public final void backspace() {
		messagePaperLayer.backspace();
	}

	public final void clearSelection() {
		messagePaperLayer.clearSelection();
	}

	public final void insertText(String output, int font) {
		messagePaperLayer.insertText(output, font);
	}

	public final boolean plainSelected() {
		return messagePaperLayer.plainSelected();
	}

	public final boolean boldSelected() {
		return messagePaperLayer.boldSelected();
	}

	public final boolean italicizeSelected() {
		return messagePaperLayer.italicizeSelected();
	}

	public final boolean underlineSelected() {
		return messagePaperLayer.underlineSelected();
	}

	public final boolean toggleCaseSelected() {
		return messagePaperLayer.toggleCaseSelected();
	}

	public final boolean capitalizeSelected() {
		return messagePaperLayer.capitalizeSelected();
	}

	/**
	 * Contacts are shown on the address page, whichever page is currently active.
	 */
	public final void showContact(Recipient contact) {
		toPaperLayer.showRecipient(contact);
	}

	public final Recipient getContact() {
		// Returns the address layer's current recipient field itself.
		return toPaperLayer.recipient;
	}

	public final String getText() {
		return messagePaperLayer.getFullText();
	}

	public final String getHtml() {
		return messagePaperLayer.getHtml();
	}

	/**
	 * Unlike the selection variant below, this goes to the owner's ring layer rather than the
	 * editor.
	 */
	public final void showAlternatesFor(String word) {
		owner.ringLayer.showAlternatesFor(word);
	}

	public final boolean showAlternatesForSelection() {
		return messagePaperLayer.showAlternatesForSelection();
	}

	public final void addSelectedWordToDictionary() {
		messagePaperLayer.addCurrentWordToDictionary();
	}

	/**
	 * In input mode 0 the word is not used; the ring layer is put into state 1 instead. Other
	 * modes pass the word to the input screen.
	 */
	public final void editWord(String word) {
		if (DradeFen.getAppSettings().inputMode == 0) {
			owner.ringLayer.setState(1);
		} else {
			DradeFen.showInput(word);
		}
	}

	/**
	 * Returns the ring layer to state 0 and drops any selection on the message page.
	 */
	public final void closeDetail() {
		owner.ringLayer.setState(0);
		messagePaperLayer.clearSelection();
	}

	public final void deleteRecipient() {
		toPaperLayer.deleteRecipient();
	}

	public final void openRecipient() {
		toPaperLayer.openRecipient();
	}

}

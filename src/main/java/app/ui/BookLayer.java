package app.ui;

import com.dradefen.DradeFen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;

/**
 * A 640x320 backdrop carrying the book image, two tabs and one paper page. Only one paper page is
 * in layers at a time.
 */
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

		// The whole backdrop is filled with one solid color before any layer is placed on it.
		Graphics buffer;
		(buffer = this.image.getGraphics()).setColor(0x00117BAE);
		buffer.fillRect(0, 0, this.image.getWidth()
				, this.image.getHeight());

		this.owner = owner;

		messagePaperLayer = new EditorCanvas(495, 250, this);
		((ImageLayer) messagePaperLayer).scale = 70;
		((ImageLayer) messagePaperLayer).marginLeft = 30;

		((ImageLayer) messagePaperLayer).marginRight = 0;
		((ImageLayer) messagePaperLayer).marginTop = 20;
		log.info("BookLayer","messagePaperLayer created");
		messagePaperLayer.setPosition(75, 35);

		// The address page sits at the same spot as the message page, since the two take turns in
		// slot 0.
		toPaperLayer = new AddressLayer(495, 250, owner);
		log.info("BookLayer","toPaperLayer created");

		toPaperLayer.setPosition(75, 35);

		bookLayer = new ImageLayer(Image.createImage("/book.png"));
		bookLayer.setPosition(0, 4);

		messageTab = new SpriteButton(Image
				.createImage("/message_tab.png")
				, new Point(14, 14), new Point(37, 124)) {
			public final void applyStrokes(Stroke[] strokes) {
				BookLayer.this.owner.switchToBook();
			}
		};
		messageTab.setPosition(600, 86);

		toTab = new SpriteButton(Image.createImage("/to_tab.png")
				, new Point(14, 14), new Point(37, 81)) {
			public final void applyStrokes(Stroke[] strokes) {
				BookLayer.this.owner.switchToRing();
			}
		};
		toTab.setPosition(600, 14);

		// Slots 2 (book) and 4 (this backdrop) never change. Page switches swap only slots 0, 1
		// and 3.
		layers = new Layer[5]; 
		layers[0] = messagePaperLayer;
		layers[1] = messageTab;
		layers[2] = bookLayer;
		layers[3] = toTab;
		layers[4] = this;
	}

	/**
	 * Puts the address page and its tab in slots 0 and 1, and moves the message tab to slot 3.
	 */
	public final void showToPage() {
		layers[0] = toPaperLayer;
		layers[1] = toTab;
		layers[3] = messageTab;
	}

	/**
	 * Restores the slot layout set up in the constructor.
	 */
	public final void showMessagePage() {
		layers[0] = messagePaperLayer;
		layers[1] = messageTab;
		layers[3] = toTab;
	}

	public final void appendText(String message, int fontStyle) {
		messagePaperLayer.appendText(message, fontStyle);
	}

	public final void scrollDown() {
		messagePaperLayer.backspace();
	}

	public final void scrollUp() {
		messagePaperLayer.undo();
	}

	public final void nextPage() {
		messagePaperLayer.redo();
	}

	public final void previousPage() {
		messagePaperLayer.refreshAll();
	}

	public final void resetPage() {
		messagePaperLayer.clearSelection();
	}

	public final void addLine(String output, int font) {
		messagePaperLayer.insertText(output, font);
	}

	public final boolean hasNext() {
		return messagePaperLayer.hasUndo();
	}

	public final boolean hasPrevious() {
		return messagePaperLayer.hasRedo();
	}

	public final boolean atStart() {
		return messagePaperLayer.canCopy();
	}

	public final boolean atEnd() {
		return messagePaperLayer.canCut();
	}

	public final boolean isFirstPage() {
		return messagePaperLayer.canPaste();
	}

	public final boolean isLastPage() {
		return messagePaperLayer.canSelectAll();
	}

	public final void showContact(WordList contact) {
		toPaperLayer.showRecipient(contact);
	}

	public final WordList getContact() {
		return toPaperLayer.recipient;
	}

	public final String getTitle() {
		return messagePaperLayer.getFullText();
	}

	public final String getSubtitle() {
		return messagePaperLayer.getSelectedText();
	}

	public final void sendMessage(String message) {
		owner.ringLayer.showAlternatesFor(message);
	}

	public final boolean hasMore() {
		return messagePaperLayer.commitCurrentWord();
	}

	public final void clearMessage() {
		messagePaperLayer.addCurrentWordToDictionary();
	}

	/**
	 * In input mode 0 the number is not used; the ring layer is put into state 1 instead. Other
	 * modes pass the number to the input screen.
	 */
	public final void dial(String number) {
		if (DradeFen.getAppSettings().inputMode == 0) {
			owner.ringLayer.setState(1);
		} else {
			DradeFen.showInput(number);
		}
	}

	/**
	 * Returns the ring layer to state 0 and drops any selection on the message page.
	 */
	public final void closeDetail() {
		owner.ringLayer.setState(0);
		messagePaperLayer.clearSelection();
	}

	public final void showPrevious() {
		toPaperLayer.deleteRecipient();
	}

	public final void showNext() {
		toPaperLayer.openRecipient();
	}

}

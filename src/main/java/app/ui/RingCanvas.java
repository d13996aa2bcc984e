package app.ui;

import com.dradefen.DradeFen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

/**
 * A MIDP canvas with two layers: Ring and Book layers. Both of them can draw
 * and receive input commands. The canvas streams the input data to the
 * active layer.
 */
public final class RingCanvas extends GameCanvas implements CommandListener {
	// ------------- static section

	private static final Logger log = LoggerFactory.getLogger();

	/** The layer manager used to display the book and ring layers. */
	private LayerManager layerManager;
	private final Graphics graphics;
	/**
	 * Plain object used only as a monitor. Rebuilding layerManager and painting with it both hold
	 * it, so the draw thread never paints a half-built manager.
	 */
	private final Object lock = new Boolean(true);

	
	/** The writing layer used to input characters. */
	public final RingLayer ringLayer;
	/** Scrolling layer used to display message pages. */
	public final BookLayer bookLayer;
	/** The modal alert layer. */
	private final AlertLayer alertLayer;
	/** The stroke currently drawn with the pointer. */
	private Stroke stroke;
	/* the current point while drawing */
	private Point point;
	/**
	 * Time of the last pointer event, refreshed on every drag, so the 300 ms test measures the
	 * pause since the previous event, not the total hold.
	 */
	private long pressTime;

	/** 0 while writing a stroke, 1 while dragging the ring. */
	private int dragState;

	private StrokeController strokeWorker;
	private boolean ringPressed = false;

	/** The non User Interface Thread used to draw/repaint the screen. */
	public DrawThread drawThread = new DrawThread();

	/**
	 * Set by dispatchPointer and null when no layer accepted the press; handed to the stroke
	 * worker with each finished stroke.
	 */
	private PaperHost activeLayer;

	// ------------------- methods section

	/**
	 * Create the canvas window and set it in full screen mode. Create all
	 * sub-layers and add them into the LayerManager. Start the corresponding
	 * threads to do the graphics and input.
	 */
	public RingCanvas(boolean suppressKeys) throws IOException {
		super(suppressKeys);

		this.setFullScreenMode(true);
		log.info("RWCanvas", "canvas w=" + this.getWidth() + ",h="
				+ this.getHeight());
		dragState = 0;
		pressTime = 0;
		graphics = this.getGraphics();
		bookLayer = new BookLayer(this);
		log.info("RWCanvas", "bookLayer created");
		// The book layer's size defines the drawable area; the ring position below is computed
		// from it.
		graphics.setClip(0, 0, bookLayer.getWidth(), bookLayer.getHeight());
		log.info("RWCanvas", "grafics clip set to: " + 0 + "," + 0 + "," + bookLayer.getWidth() + ","
				+ bookLayer.getHeight());
		this.ringLayer = new RingLayer(this);
		// Centers the ring horizontally and leaves 10 px below it, e.g. book 240x320 and ring
		// 200x150 give position (20, 160).
		this.ringLayer.setPosition(((bookLayer.getWidth() - ringLayer.getWidth()) / 2), (bookLayer.getHeight()
				- this.ringLayer.getHeight() - 10));
		log.info("RWCanvas", "ringLayer created");

		// add the alert layer
		this.alertLayer = new AlertLayer(this);
		log.info("RWCanvas", "alertLayer created");

		// The layer manager must exist before the draw thread starts, since every paint uses it.
		refreshLayersOrder();

		this.addCommand(new Command("Options", Command.SCREEN, 1));
		this.setCommandListener(this);

		// Threads start only after every layer field is assigned, because run() reads ringLayer,
		// alertLayer and layerManager.
		drawThread.start();
		strokeWorker = new StrokeController(this);
		strokeWorker.start();

		// request first full paint when starting up
		drawThread.requestFullRepaint();
	}

	/** Clear resources. This is called on exiting the application. */
	public final void shutdown() {
		// halt() notifies the waiting draw thread so its loop can exit.
		drawThread.halt();
		strokeWorker.halt();
		DictionaryManager.getInstance().unloadDictionary();
	}

	/**
	 * Add the layers from PaperHost into the LayerManager.
	 */
	private void addLayers(PaperHost layer) {
		Layer[] layers = layer.getLayers();
		ImageLayer.attachLayers(layerManager, layers);
	}

	/**
	 * Looks for a visible PaperHost among the given layers that accepts the
	 * point. Each visible PaperHost checked becomes the active layer.
	 * 
	 * @param obj
	 *            the layers to check.
	 * @param x
	 *            X the coord of the event.
	 * @param y
	 *            Y the coord of the event.
	 * @return true if a visible layer accepted the point, otherwise false.
	 */
	private boolean dispatchPointer(Layer[] obj, int x, int y) {
		if (obj == null)
			return false;
		// Each visible PaperHost examined becomes the active layer, even if it rejects the point.
		// A false return can leave the last one checked active, which pointerPressed clears.
		for (int i = 0; i < obj.length; i++) {
			Layer o = obj[i];
			if (o instanceof PaperHost) {
				if (o.isVisible()) {
					activeLayer = (PaperHost) o;
					if (activeLayer.containsPoint(x, y))
						return true;
				}
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.game.GameCanvas#pointerPressed(int, int)
	 */
	public final void pointerPressed(int x, int y) {
		try {
			boolean processed = false;
			// The alert layer gets the first chance, then the ring, then the book.
			processed = dispatchPointer(alertLayer.layers, x, y);
			if (!processed)
				processed = dispatchPointer(ringLayer.layers, x, y);
			if (!processed)
				processed = dispatchPointer(bookLayer.layers, x, y);
			if (!processed) {
				activeLayer = null;
				stroke = null;
			}

			// update dragging region
			point = new Point(x, y);
			// Every press starts a new stroke, even when no layer accepted it.
			stroke = new Stroke(point);
			pressTime = System.currentTimeMillis();
			dragState = 0;
			if (activeLayer == ringLayer && ringLayer.matchPoint(point) == 8) {
				ringPressed = true;
			} else {
				ringPressed = false;
			}
			strokeWorker.setIdle();
		} catch (Exception ex) {
			log.logError("RWCanvas", "Exception in pointerPressed(int, int)", ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.game.GameCanvas#pointerDragged(int, int)
	 */
	public final void pointerDragged(int x, int y) {
		try {
			long now = System.currentTimeMillis();

			// Segments join the previous event's point to this one.
			Point point_old = point;
			point = new Point(x, y);

			switch (this.dragState) {
			case 0:
				// doodling on character
				if (stroke != null) {
					// Past 400 points further drags are ignored. The early return also skips
					// refreshing pressTime.
					if (stroke.pointCount() > 400) {
						// stop if processing too many points
						return;
					}
					// Turns the gesture into a ring drag only if it began in the ring's hole, has at
					// most 6 points, and paused over 300 ms. For example, press, hold 400 ms, then
					// move.
					if (ringPressed && stroke.pointCount() <= 6 && (now - pressTime) > 300) {
						// dragged on ring
						this.dragState = 1;
						// Ink drawn so far for this gesture is discarded once it becomes a drag.
						this.ringLayer.clearStrokes();
						// Anchoring at the previous point makes the first moveTo shift the ring by
						// the distance just moved.
						drawThread.setStart(point_old);
						drawThread.moveTo(point);
						break;
					}
					// After 6 points the gesture stays a stroke for good.
					if (ringPressed && stroke.pointCount() > 6) {
						// not dragging ring
						ringPressed = false;
					}

					stroke.addPoint(point); // add point to the stroke
					// add to inked line buffer.
					drawThread.addSegment(point_old, point);
				}
				break;
			case 1:
				// drag the ring layer
				drawThread.moveTo(point);
				break;
			}
			pressTime = now;
		} catch (Exception ex) {
			log.logError("RWCanvas", "Exception in pointerDragged(int x, int y)", ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.game.GameCanvas#pointerReleased(int, int)
	 */
	public final void pointerReleased(int x, int y) {
		try {
			// a release on the last point would give an empty segment,
			// so the point is shifted
			Point point_old = point;
			// addSegment drops equal end points, so a plain tap adds a 2 px segment and draws a
			// visible dot.
			if (point_old.posX == x && point_old.posY == y) {
				point = new Point(x + 2, y);
			} else {
				point = new Point(x, y);
			}
			switch (dragState) {
			case 0:
				if (stroke != null) {
					stroke.addPoint(point);
					// add to inked line buffer
					drawThread.addSegment(point_old, point);

					log.info("RWCanvas", "Stroke size is: " + stroke.pointCount());

					// hand the finished stroke to the stroke worker, once
					strokeWorker.addStroke(activeLayer, stroke);
					stroke = null;
				}
				break;
			case 1:
				// finishAt forces a full repaint, which applies any remaining ring offset.
				drawThread.finishAt(point);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			log.logError("RWCanvas", "Exception in pointerReleased(int, int)", ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command c, Displayable d) {
		String info = "Command t=" + c.getCommandType() + ",l=" + c.getLabel() + ",ll="
				+ c.getLongLabel() + ",p=" + c.getPriority();
		log.info("RWCanvas", info);

		// Matched by label, so it must stay equal to the label given in the constructor.
		if ("Options".equals(c.getLabel())) {
			DradeFen.showOptionsScreen();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.game.GameCanvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode) {
		log.info("RWCanvas", "Key pressed: " + keyCode);

		switch (keyCode) {
		case 8: // backspace
			bookLayer.backspace();
			break;
		case 9: // tab
			bookLayer.insertText("  ", ringLayer.caseMode);
			break;
		case 13: // enter
			bookLayer.insertText("\n", ringLayer.caseMode);
			break;
		default:
			// Positive codes are taken as characters; non-positive codes and escape add nothing,
			// but the screen is still repainted.
			if (keyCode > 0) {
				if (keyCode != 27) // escape
					bookLayer.insertText(String.valueOf((char) keyCode), ringLayer.caseMode);
			}
			break;
		}

		drawThread.requestFullRepaint();
	}

	/**
	 * Rebuild the LayerManager with the ring and book layers. Uses the lock
	 * shared with the drawing thread to prevent simultaneous modification.
	 */
	private void refreshLayersOrder() {
		synchronized (lock) {
			// A fresh manager is built under the lock instead of editing the one the draw thread
			// may be painting.
			layerManager = new LayerManager();
			addLayers(ringLayer);
			addLayers(bookLayer);
		}
		log.info("RWCanvas", "refreshLayersOrder() done");
	}

	/** Switch the input controls to RingBoard. */
	public final void switchToRing() {
		bookLayer.showToPage();

		ringLayer.setState(4);
		refreshLayersOrder();
	}

	/** Switch the input controls to only Read Book. */
	public final void switchToBook() {
		bookLayer.showMessagePage();

		ringLayer.setState(0);
		refreshLayersOrder();
	}

	/** Clear the recipient on the address page. */
	public final void deleteRecipient() {
		bookLayer.deleteRecipient();
	}

	/** Open the recipient in the contact form. */
	public final void openRecipient() {
		bookLayer.openRecipient();
	}

	/** Send SMS to the selected-in-address-book contact. */
	public final void sendSmsToSelected() {
		sendSms(null);
	}

	/**
	 * Send the message page as SMS to a number, or to the selected contact
	 * when no number is given.
	 * 
	 * @param number
	 */
	public final void sendSms(String number) {
		String text;

		// The page title is the SMS body; a null title counts as an empty page.
		if ((text = bookLayer.getText()) == null) {
			DradeFen.showAlert("SMS not sent", "Message page is empty!", AlertType.ERROR);
			return;
		}

		// A null or empty number falls back to the selected contact.
		if (number == null || number.length() == 0) {
			Recipient contact = bookLayer.getContact();
			if (contact == null || contact.getDisplayName() == null) {
				DradeFen.showAlert("SMS not sent", "No contact selected!", AlertType.ERROR);
				return;
			} else if (contact.getSmsPhone() == null) {
				DradeFen.showAlert("SMS not sent", contact.getDisplayName()
						+ " doesn't have a mobile!", AlertType.ERROR);
				return;
			} else {
				number = contact.getSmsPhone();
			}
		}

		DradeFen.sendMessage(number, text);
	}

	/** Call the selected in address book contact. */
	public final void callSelected() {
		callNumber(null);
	}

	/**
	 * Call a number. If no number is specified, the selected contact's number
	 * is used.
	 * 
	 * @param number
	 */
	public final void callNumber(String number) {

		if (number == null || number.length() == 0) {
			Recipient contact = bookLayer.getContact();
			if (contact == null || contact.getDisplayName() == null) {
				DradeFen.showAlert("Voice Call Error", "No contact selected!", AlertType.ERROR);
				return;
			} else if (contact.getPhone() == null) {
				DradeFen.showAlert("Voice Call Error", contact.getDisplayName()
						+ " doesn't have a mobile!", AlertType.ERROR);
				return;
			} else {
				number = contact.getPhone();
			}
		}

		DradeFen.callNumber(number);
	}

	/** Send an e-mail to the selected contact. */
	public final void emailSelected() {
		sendEmail(null);
	}

	/** Send an e-mail to a specified address. */
	public final void sendEmail(String emailAddress) {
		String subtitle;

		// The subtitle is the mail body; the title becomes the subject.
		if ((subtitle = bookLayer.getHtml()) == null) {
			DradeFen.showAlert("Email not sent", "Message page is empty!", AlertType.ERROR);
			return;
		}

		if (emailAddress == null || emailAddress.length() == 0) {
			Recipient contact = bookLayer.getContact();
			if (contact == null || contact.getDisplayName() == null) {
				DradeFen.showAlert("Email not sent", "No contact selected!", AlertType.ERROR);
				return;
			} else if (contact.getEmail() == null) {
				DradeFen.showAlert("Email not sent", contact.getDisplayName()
						+ " doesn't have an email address!", AlertType.ERROR);
				return;
			} else {
				emailAddress = contact.getEmail();
			}
		}

		String sub;
		if ((sub = bookLayer.getText()) == null) {
			sub = "...";
		} else if (sub.length() > 24) {
			sub = sub.substring(0, 20) + "...";
		}

		DradeFen.sendEmail(emailAddress, sub, subtitle);
	}

	/** Exit the application. */
	public static void quit() {
		DradeFen.quit();
	}

	/**
	 * Show the alternates for the selected word on the message page.
	 * 
	 * @return whether a word was selected
	 */
	public final boolean showAlternatesForSelection() {
		return bookLayer.showAlternatesForSelection();
	}

	/** Add the selected word on the message page to the dictionary. */
	public final void addSelectedWordToDictionary() {
		bookLayer.addSelectedWordToDictionary();
	}

	/**
	 * Show the user a little message.
	 * 
	 * @param title
	 * @param text
	 * @param status
	 */
	public final void showAlert(String title, String text, int status) {
		alertLayer.show(title, text, status);
		drawThread.requestFullRepaint();
	}

	/** Hide the alert layer and refresh the canvas. */
	public final void hideAlert() {
		alertLayer.hide();
		drawThread.requestFullRepaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		// shows the off-screen buffer that the draw thread paints and flushes
		super.paint(g);
	}

	/** Coming back to the canvas from another screen repaints it in full. */
	protected final void showNotify() {
		drawThread.requestFullRepaint();
	}

	/**
	 * Thread that paints the pen strokes and the moving ring outside the User
	 * Interface Thread. After each paint the Ring is drawn on top.
	 */
	final class DrawThread extends Thread {
		/** False once the thread is halted. */
		private boolean running = true;
		/** Indicates if full repainting should occur. */
		private boolean fullRepaint = false;
		/** Indicates if more work is available for processing. */
		private boolean dirty = false;
		/** List used as a buffer of graphic line segments. */
		public Vector pendingPoints = new Vector();
		/** The ring position already painted. */
		public Point anchor;
		/** The ring position to paint next. */
		public Point current;

		/** Halt the drawing thread. */
		public final synchronized void halt() {
			// Clearing the flags and notifying lets run() leave its wait and stop.
			running = false;
			fullRepaint = false;
			dirty = false;
			notifyAll();
		}

		/**
		 * Add a line segment to the line buffer for painting.
		 * 
		 * @param start
		 *            the start point of the segment.
		 * @param to
		 *            the end point of the segment.
		 */
		public final synchronized void addSegment(Point start, Point to) {
			// Only non-null, non-empty segments are queued. pendingPoints always holds start/end
			// pairs, so its size stays even.
			if (start != null && to != null && !start.equals(to)) {
				pendingPoints.addElement(start);
				pendingPoints.addElement(to);
				dirty = true;
				notifyAll();
			}
		}

		/**
		 * Request full repainting of screen.
		 */
		public final synchronized void requestFullRepaint() {
			dirty = true;
			fullRepaint = true;
			notifyAll();
		}

		/**
		 * Set the starting point of a ring drag.
		 * 
		 * @param p
		 *            the point that will be fixed.
		 */
		public final synchronized void setStart(Point p) {
			// anchor and current are the same object until the next moveTo. run() compares
			// references to tell whether the ring moved.
			current = p;
			anchor = p;
		}

		/**
		 * Set the new point the ring is moved to. Drawing will occur only when
		 * the thread wakes up.
		 * 
		 * @param p
		 *            the new point.
		 */
		public final synchronized void moveTo(Point p) {
			current = p;
			dirty = true;
			notifyAll();
		}

		/**
		 * Set the current point when the drag is finished and request a full
		 * repaint.
		 * 
		 * @param p
		 *            the point that will be current and fixed.
		 */
		public final synchronized void finishAt(Point p) {
			current = p;
			dirty = true;
			fullRepaint = true;
			notifyAll();
		}

		/**
		 * Waits for work, then takes it inside a synchronized block and paints:
		 * a full repaint, the buffered line segments, or the ring at its new
		 * position.
		 */
		public final void run() {

			int dx, dy;

			log.info("RWCanvas", "graphicsHelper started");
			while (running) {
				try {

					Vector thisLines = null;
					boolean doFullRepaint = false;
					Point thisCurrent = null;
					Point thisAnchor = null;

					// Work is copied out under this monitor and painted outside it, so input
					// threads are not blocked while drawing.
					synchronized (this) {
						while (running && !dirty) {
							try {
								wait(); // Await for an item to present.
							} catch (InterruptedException e) {
								log.warn("RWCanvas", "", e);
							}
						}
						if (!running) {
							log.info("RWCanvas", "graphicsHelper stopped");
							break;
						}

						// extract current work
						doFullRepaint = fullRepaint;
						thisCurrent = current;
						thisAnchor = anchor;
						thisLines = pendingPoints;
						// clear and let other threads proceed
						fullRepaint = false;
						dirty = false;
						// Later ring deltas are measured from the position just taken for
						// painting.
						anchor = current;
						// A new Vector is created instead of clearing, because thisLines is still
						// read after the block.
						pendingPoints = new Vector();
					}

					// do the screen drawing
					synchronized (lock) {
						if (doFullRepaint) {
							// full repaint the screen 
							try {
								ringLayer.showSuggestions();
								// Moves the ring by the accumulated delta before the full paint.
								if (thisAnchor != thisCurrent) {
									ringLayer.move(thisCurrent.posX - thisAnchor.posX, thisCurrent.posY
											- thisAnchor.posY);
								}
								layerManager.paint(graphics, 0, 0);
								ringLayer.paint(graphics, false);
								alertLayer.paintAlert(graphics);
								flushGraphics();
							} catch (Exception e) {
								log.logError("RWCanvas", "Painting graphics exception!", e);
							}
						} else if (thisAnchor == thisCurrent) {
							// quick line drawing, the ring remains in place
							// keep track of paint region and report back to canvas
							int minx = Integer.MAX_VALUE, maxx = Integer.MIN_VALUE, miny = Integer.MAX_VALUE, maxy = Integer.MIN_VALUE;

							// for each segment
							for (int i = 0; i < thisLines.size() - 1; i += 2) {
								Point start = (Point) thisLines.elementAt(i);
								Point next = (Point) thisLines.elementAt(i + 1);

								if (start.posX > maxx) {
									maxx = start.posX;
								}
								if (start.posX < minx) {
									minx = start.posX;
								}

								if (start.posY > maxy) {
									maxy = start.posY;
								}
								if (start.posY < miny) {
									miny = start.posY;
								}

								if (next.posX > maxx) {
									maxx = next.posX;
								}
								if (next.posX < minx) {
									minx = next.posX;
								}

								if (next.posY > maxy) {
									maxy = next.posY;
								}
								if (next.posY < miny) {
									miny = next.posY;
								}

								// draw a thick line 
								graphics.drawLine(start.posX, start.posY, next.posX, next.posY);
								graphics.drawLine(start.posX - 1, start.posY, next.posX - 1, next.posY);
								graphics.drawLine(start.posX + 1, start.posY, next.posX + 1, next.posY);
								graphics.drawLine(start.posX, start.posY - 1, next.posX, next.posY - 1);
								graphics.drawLine(start.posX, start.posY + 1, next.posX, next.posY + 1);
							}
							// update the submitted clip region
							flushGraphics(minx - 2, miny - 2, maxx - minx + 4, maxy - miny + 4);
						} else {

							// update only where the ring is, moving the Ring layer
							Extent bounds = ringLayer.computeBounds();
							int xx1 = bounds.posX;
							int yy1 = bounds.posY;
							int xx2 = bounds.posX + bounds.width;
							int yy2 = bounds.posY + bounds.height;

							ringLayer.hideAlternates();

							dx = thisCurrent.posX - thisAnchor.posX;
							dy = thisCurrent.posY - thisAnchor.posY;
							ringLayer.move(dx, dy);

							bounds = ringLayer.computeBounds();

							if (bounds.posX + bounds.width > xx2)
								xx2 = bounds.posX + bounds.width;
							if (bounds.posX < xx1)
								xx1 = bounds.posX;
							if (bounds.posY + bounds.height > yy2)
								yy2 = bounds.posY + bounds.height;
							if (bounds.posY < yy1)
								yy1 = bounds.posY;

							// The alert layer is not painted on this path.
							layerManager.paint(graphics, 0, 0);
							ringLayer.paint(graphics, false);
							flushGraphics(xx1, yy1, xx2 - xx1, yy2 - yy1);
						}
					}
				} catch (Exception e) {
					log.logError("RWCanvas", "Error while graphicsHelper is running", e);
				}
			}
		}
	}// end inner class
}

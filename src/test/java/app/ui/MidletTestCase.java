/*
 * Shared harness for the UI tests: startMidlet boots the MIDlet once per JVM under MicroEmulator's
 * headless runner, with a temporary contacts file, copies standard output and platform requests
 * into buffers, and waits for the canvas and the contacts. showEmptyMessagePage then resets the
 * canvas before each test. Tests act through helpers that turn polylines into pen events, centre
 * gesture shapes, reach private fields and commands by reflection, and poll conditions every 20 ms
 * until a timeout. The MIDlet is static and shared by all tests, so each test relies on that
 * reset.
 */
package app.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.dradefen.DradeFen;

/**
 * Starts the MIDlet once per test JVM the way the README does, headless, and works it as a user
 * does: pen strokes on the canvas, commands on the screens.
 */
public abstract class MidletTestCase {

	/** Everything written to standard output since startup. */
	protected static final StringBuffer stdout = new StringBuffer();
	/** What MicroEmulator was asked to handle through platformRequest. */
	protected static final StringBuffer platformMessages = new StringBuffer();
	/**
	 * Set once by startMidlet and shared by every test class in the same JVM.
	 */
	protected static MIDlet midlet;
	protected static RingCanvas canvas;

	/** Test shapes of the gestures in symbols.txt, drawn with the points of the polyline. */
	protected static final Map<String, int[][]> SHAPES = new LinkedHashMap<String, int[][]>();

	static {
		// Points are relative; centred moves a shape so the middle of its bounding box falls on
		// the target, so only the shape and the order of its points matter.
		SHAPES.put("-", new int[][] { { 40, 0 }, { 0, 0 } });
		SHAPES.put("\u00a6", new int[][] { { 0, 40 }, { 0, 0 } });
		SHAPES.put(" ", new int[][] { { 0, 0 }, { 40, 0 } });
		SHAPES.put("'", new int[][] { { 0, 0 }, { 0, 40 } });
		SHAPES.put("/", new int[][] { { 30, 0 }, { 0, 30 } });
		SHAPES.put("^", new int[][] { { 0, 30 }, { 30, 0 }, { 60, 30 } });
		SHAPES.put("v", new int[][] { { 0, 0 }, { 30, 30 }, { 60, 0 } });
		SHAPES.put("L", new int[][] { { 0, 0 }, { 0, 40 }, { 30, 40 } });
		SHAPES.put("\n", new int[][] { { 30, 0 }, { 30, 30 }, { 0, 30 } });
		SHAPES.put("LL", new int[][] { { 0, 30 }, { 30, 30 }, { 30, 0 } });
		SHAPES.put("B", new int[][] { { 40, 0 }, { 0, 0 }, { 0, 4 }, { 40, 4 } });
		SHAPES.put("I", new int[][] { { 0, 0 }, { 40, 0 }, { 40, 4 }, { 0, 4 } });
		SHAPES.put("C", new int[][] { { 0, 30 }, { 0, 0 }, { 4, 0 }, { 4, 30 } });
		SHAPES.put("\u00a7", new int[][] { { 0, 0 }, { 0, 30 }, { 4, 30 }, { 4, 0 } });
		SHAPES.put("[", new int[][] { { 30, 0 }, { 0, 30 }, { 30, 60 } });
		SHAPES.put("]", new int[][] { { 0, 0 }, { 30, 30 }, { 0, 60 } });
		SHAPES.put("N", new int[][] { { 0, 40 }, { 0, 0 }, { 30, 40 }, { 30, 0 } });
		// D is a stroke drawn upward from (0, 44) to (0, 0), then a half circle of radius 22 in 13
		// points: i = 0 is -90 degrees giving (0, 0), i = 6 is 0 degrees giving (22, 22), and i =
		// 12 is 90 degrees giving (0, 44).
		int[][] d = new int[15][];
		d[0] = new int[] { 0, 44 };
		d[1] = new int[] { 0, 0 };
		for (int i = 0; i <= 12; i++) {
			double a = Math.toRadians(-90 + 180.0 * i / 12);
			d[i + 2] = new int[] { (int) Math.round(22 * Math.cos(a)), (int) Math.round(22 + 22 * Math.sin(a)) };
		}
		SHAPES.put("D", d);
		SHAPES.put("X", new int[][] { { 0, 0 }, { 40, 8 }, { 0, 16 }, { 40, 24 }, { 0, 32 }, { 40, 40 } });
	}

	@BeforeClass
	public static void startMidlet() throws Exception {
		// JUnit runs this before each test class, but the MIDlet is started only once and then
		// reused.
		if (midlet != null) {
			return;
		}
		File contacts = File.createTempFile("contacts", ".txt");
		contacts.deleteOnExit();
		OutputStream file = new FileOutputStream(contacts);
		// Three contacts in semicolon-separated fields; the tests rely on the first having both
		// numbers and an email address, and the third having a voice number but no SMS number and
		// no email address.
		file.write(("Smith;John;;+15550001;+15550002;john@example.com\n"
				+ "Doe;Jane;;;+15550003;jane@example.com\nBrown;Bob;;+15550004;;\n").getBytes("UTF-8"));
		file.close();
		// The contacts file reaches the MIDlet through the pim.contacts system property, which is
		// set before the MIDlet starts.
		System.setProperty("pim.contacts", contacts.getPath());
		final PrintStream out = System.out;
		// Output is copied byte by byte: it still reaches the console, and each byte is appended
		// to stdout as one char, so only ASCII text compares reliably.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				stdout.append((char) b);
			}
		}, true));
		// Messages from MicroEmulator, which include platformRequest calls, are collected so tests
		// can look for tel: requests.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				platformMessages.append(text).append('\n');
			}
		});
		// The device is 640 by 330, and the fixed tap point in showToPage depends on this size.
		Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "640", "330", "--appclassloader", "system",
				"com.dradefen.DradeFen" });
		// Startup runs on its own, so the harness polls for up to 30 seconds until a MIDlet exists
		// and a RingCanvas is the current screen.
		waitFor("the message canvas", new Callable<Boolean>() {
			public Boolean call() {
				midlet = MIDletBridge.getCurrentMIDlet();
				return midlet != null && current() instanceof RingCanvas;
			}
		}, 30000);
		canvas = (RingCanvas) current();
		waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				// ContactDirectory.load stores the lookup only when loading succeeds, so this also
				// waits out a failed load until the timeout.
				return ContactDirectory.getInstance().getSymbolLookup() != null;
			}
		}, 30000);
	}

	/**
	 * Each test starts on an empty message page with the ring in word input; the input mode is the
	 * default, Nokia chars input.
	 */
	@Before
	public void showEmptyMessagePage() {
		DradeFen.getAppSettings().inputMode = 1;
		DradeFen.showMessageScreen();
		waitForScreen(RingCanvas.class);
		canvas.hideAlert();
		// An earlier test may leave the ring in another state, case or shift mode, or text on the
		// page, so each of these is reset here.
		canvas.switchToBook();
		canvas.ringLayer.reset();
		canvas.ringLayer.caseMode = 0;
		canvas.ringLayer.shiftMode = 0;
		page().clear();
	}

	protected static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	protected static void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, condition, 5000);
	}

	protected static void waitFor(String what, Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			// The condition is checked before the deadline, so one that is already true returns at
			// once; on timeout the failure shows the current screen and the logger's text.
			while (!condition.call().booleanValue()) {
				if (System.currentTimeMillis() > end) {
					fail("Timed out waiting for " + what + " on " + (midlet == null ? null : current()) + " " + LoggerFactory.getLogger().getText());
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static void waitForScreen(final Class<?> type) {
		waitFor(type.getName(), new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(current());
			}
		});
	}

	protected static void waitForPage(final String text) {
		waitFor("page text " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(pageText());
			}
		});
	}

	protected static void waitForState(final int state) {
		waitFor("ring state " + state, new Callable<Boolean>() {
			public Boolean call() {
				return canvas.ringLayer.state == state;
			}
		});
	}

	protected static void waitForOutput(final StringBuffer output, final String text) {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return output.toString().contains(text);
			}
		});
	}

	/** A pen stroke along a polyline in canvas coordinates, with a point every 3 pixels. */
	protected static void draw(int[][] polyline) {
		Vector points = polylinePoints(polyline);
		Point first = (Point) points.firstElement();
		// A press at the first point, a drag for each later point and a release at the last: the
		// order a real pen produces for one stroke.
		canvas.pointerPressed(first.posX, first.posY);
		for (int i = 1; i < points.size(); i++) {
			Point p = (Point) points.elementAt(i);
			canvas.pointerDragged(p.posX, p.posY);
		}
		Point last = (Point) points.lastElement();
		canvas.pointerReleased(last.posX, last.posY);
	}

	protected static Vector polylinePoints(int[][] polyline) {
		Vector points = new Vector();
		points.addElement(new Point(polyline[0][0], polyline[0][1]));
		for (int k = 1; k < polyline.length; k++) {
			int x0 = polyline[k - 1][0], y0 = polyline[k - 1][1], x1 = polyline[k][0], y1 = polyline[k][1];
			// A segment gets about one point per 3 pixels and at least one: a 40-pixel segment
			// gets round(13.3) = 13 points, and a segment of length 0 still adds its end point
			// once.
			int n = Math.max(1, (int) Math.round(Math.hypot(x1 - x0, y1 - y0) / 3));
			for (int i = 1; i <= n; i++) {
				// i runs from 1 to n, so the segment's start, which is already in the list, is not
				// added twice.
				points.addElement(new Point((int) Math.round(x0 + (x1 - x0) * (double) i / n),
						(int) Math.round(y0 + (y1 - y0) * (double) i / n)));
			}
		}
		return points;
	}

	protected static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	protected static int[] ringCenter() {
		RingLayer ring = canvas.ringLayer;
		return new int[] { ring.getX() + ring.getWidth() / 2, ring.getY() + ring.getHeight() / 2 };
	}

	/** The middle of the ring band over key group key (0 abc, 1 def, ... 7 wxyz). */
	protected static int[] sector(int key) {
		int[] c = ringCenter();
		// The band radius depends on the ring's size: 48 for a ring 180 wide, otherwise 59.
		int radius = canvas.ringLayer.getWidth() == 180 ? 48 : 59;
		// Sectors lie 45 degrees apart, starting at the left: key 0 at 180 degrees is left of
		// centre and key 2 at 90 degrees is above it, because the sine is subtracted as screen y
		// grows downward.
		double angle = Math.toRadians(180 - 45 * key);
		return new int[] { c[0] + (int) Math.round(radius * Math.cos(angle)), c[1] - (int) Math.round(radius * Math.sin(angle)) };
	}

	/** One stroke over the key groups of the digits, through the hole between two of them. */
	protected static void typeKeys(String keys) {
		// n keys give n sector points and n - 1 centre points between them: "23" gives sector 2,
		// centre, sector 3.
		int[][] path = new int[keys.length() * 2 - 1][];
		for (int i = 0; i < keys.length(); i++) {
			path[i * 2] = sector(keys.charAt(i) - '0');
			if (i > 0) {
				path[i * 2 - 1] = ringCenter();
			}
		}
		draw(path);
	}

	/** Draws the shape of a gesture, centred in the ring's hole. */
	protected static void gesture(String symbol) {
		draw(centred(SHAPES.get(symbol), ringCenter()));
	}

	protected static int[][] centred(int[][] shape, int[] centre) {
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < shape.length; i++) {
			minX = Math.min(minX, shape[i][0]);
			maxX = Math.max(maxX, shape[i][0]);
			minY = Math.min(minY, shape[i][1]);
			maxY = Math.max(maxY, shape[i][1]);
		}
		int[][] moved = new int[shape.length][];
		for (int i = 0; i < shape.length; i++) {
			// Shifts by the integer middle of the bounding box: the ^ shape, 60 wide and 30 high,
			// centred at (100, 50) moves (0, 30) to (0 - 30 + 100, 30 - 15 + 50) = (70, 65).
			moved[i] = new int[] { shape[i][0] - (minX + maxX) / 2 + centre[0], shape[i][1] - (minY + maxY) / 2 + centre[1] };
		}
		return moved;
	}

	protected static void tapHole() {
		int[] c = ringCenter();
		tap(c[0], c[1]);
	}

	/** The "To" tab: the address page, and the contact ring. */
	protected static void showToPage() {
		// (620, 54) is where the To tab lies on the 640 by 330 device set in startMidlet.
		tap(620, 54);
		waitForState(4);
	}

	/** Chooses a name the address book does not hold, which leaves no recipient. */
	protected static void chooseUnknownContact() {
		showToPage();
		typeKeys("3");
		waitFor("popup", () -> popup().isVisible());
		// The name goes straight to handleCommand once the popup shows, since no contact has that
		// name to tap.
		canvas.ringLayer.handleCommand("Nobody Here");
	}

	protected static TextPopup popup() {
		// The popup is the ring's second layer and the page is the book's first, so these casts
		// tie the tests to that layer order.
		return (TextPopup) canvas.ringLayer.layers[1];
	}

	protected static void waitForPopup(final String line) {
		waitFor("popup line " + line, new Callable<Boolean>() {
			public Boolean call() {
				String[] lines = popup().lines;
				return popup().isVisible() && lines != null && java.util.Arrays.asList(lines).contains(line);
			}
		});
	}

	protected static EditorCanvas page() {
		return (EditorCanvas) canvas.bookLayer.layers[0];
	}

	protected static String pageText() {
		return page().getFullText();
	}

	/** Writes words on the message page as the ring does. */
	protected static void write(String text) {
		// The text is added straight into the book layer, with no strokes, so tests start from
		// known items.
		canvas.bookLayer.appendText(text, 0);
	}

	/** The item of the page whose text is text, in canvas coordinates: its centre. */
	protected static int[] itemCentre(EditorCanvas layer, String text) {
		Vector items = layer.model.items;
		for (int i = 0; i < items.size(); i++) {
			Object item = items.elementAt(i);
			if (item instanceof TextLine && text.equals(((TextLine) item).text)) {
				TextLine line = (TextLine) item;
				// Only the first item with exactly this text is found; canvas coordinates add the
				// layer's position, and the vertical centre lies halfway between the item's top
				// and bottom.
				return new int[] { layer.getX() + line.posX + line.width / 2, layer.getY() + (line.getTop() + line.getBottom()) / 2 };
			}
		}
		throw new AssertionError("No item " + text);
	}

	/** The alert on the canvas as "title: message", or null when none is shown. */
	protected static String canvasAlert() {
		// The alert's parts are private fields read by reflection; the message comes from the last
		// item of the text container and is empty when that item is not a PaperLayer.
		EditorCanvas alert = (EditorCanvas) field(canvas, "alertLayer");
		if (!alert.isVisible()) {
			return null;
		}
		EditorCanvas title = (EditorCanvas) field(alert, "titleLabel");
		PaperLayer text = (PaperLayer) field(alert, "textContainer");
		Object body = text.items.lastElement();
		return title.getFullText() + ": " + (body instanceof PaperLayer ? ((PaperLayer) body).getAllText() : "");
	}

	protected static void waitForCanvasAlert(final String text) {
		waitFor("alert " + text, new Callable<Boolean>() {
			public Boolean call() {
				String alert = canvasAlert();
				return alert != null && alert.contains(text);
			}
		});
	}

	protected static Object field(Object owner, String name) {
		// Walks up through the superclasses because getDeclaredField sees only the fields that one
		// class declares.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("No field " + name);
	}

	/** Gives the screen's command with this label to the screen's CommandListener. */
	protected static void command(Displayable screen, String label) {
		try {
			// getCommands and getCommandListener are reached by reflection with setAccessible; the
			// first command whose label matches is delivered.
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
			listener.setAccessible(true);
			Vector all = (Vector) commands.invoke(screen);
			for (int i = 0; i < all.size(); i++) {
				Command c = (Command) all.elementAt(i);
				if (label.equals(c.getLabel())) {
					((CommandListener) listener.invoke(screen)).commandAction(c, screen);
					return;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Reached only when no command carries the label.
		fail("No command " + label + " on " + screen);
	}

	/**
	 * Delivers a given Command object instead of looking one up by label, as ExitTest does with
	 * List.SELECT_COMMAND.
	 */
	protected static void select(Displayable screen, Command command) {
		try {
			Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
			listener.setAccessible(true);
			((CommandListener) listener.invoke(screen)).commandAction(command, screen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the first item whose label matches, or null, so setText with a wrong label ends in a
	 * NullPointerException.
	 */
	protected static Item item(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			if (label.equals(form.get(i).getLabel())) {
				return form.get(i);
			}
		}
		return null;
	}

	protected static void setText(Form form, String label, String text) {
		((TextField) item(form, label)).setString(text);
	}

	/** Changes a choice the way a user does: the form's ItemStateListener hears of it. */
	protected static void changed(Form form, Item item) {
		((ItemStateListener) field(form, "itemStateListener")).itemStateChanged(item);
	}

	protected static void assertShown(Class<?> type) {
		assertTrue("showing " + current(), type.isInstance(current()));
	}

	/**
	 * An SMTP peer on this machine: it answers each command the client sends with the next
	 * reply, the first reply being the greeting, and keeps what it received.
	 */
	protected static StringBuffer smtpPeer(final ServerSocket server, final String... replies) {
		final StringBuffer received = new StringBuffer();
		Thread peer = new Thread() {
			public void run() {
				try {
					// Accepts a single connection and sends the greeting before reading anything.
					Socket socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					OutputStream out = socket.getOutputStream();
					out.write(replies[0].getBytes());
					int next = 1;
					boolean data = false;
					String line;
					while ((line = in.readLine()) != null) {
						received.append(line).append('\n');
						// Inside DATA every line is kept but none is answered until the lone dot
						// that ends the message; the DATA line and the dot each get the next
						// reply.
						if (data && !line.equals(".")) {
							continue;
						}
						// data is true only after the DATA line and turns false again at the dot.
						data = line.equals("DATA");
						// Once the replies run out, further commands get no answer.
						if (next < replies.length) {
							out.write(replies[next++].getBytes());
						}
					}
					socket.close();
				} catch (Exception e) {
					// A failure is written into the received text, where a waiting check or an
					// assertion will show it.
					received.append("peer failed: ").append(e);
				}
			}
		};
		// A daemon thread, so a peer still blocked on input does not keep the JVM alive.
		peer.setDaemon(true);
		peer.start();
		return received;
	}

	protected static ServerSocket localServer() throws Exception {
		// Port 0 picks a free port, which the test reads with getLocalPort; the backlog is 1, and
		// only the loopback address is bound.
		return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}
}

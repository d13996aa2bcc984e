/*
 * Selects Exit on the options screen and checks the shutdown: the canvas's draw and stroke threads
 * must end within 5 seconds each, and the contact directory's contactList must be null.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Job 22: Exit ends the MIDlet, closing the contacts and stopping the canvas's threads. */
public class ExitTest extends MidletTestCase {

	@Test
	public void exitFromTheOptionsScreenEndsTheMidlet() throws Exception {
		command(canvas, "Options");
		waitForScreen(OptionsScreen.class);
		OptionsScreen options = (OptionsScreen) current();
		options.setSelectedIndex(3, true);
		select(options, List.SELECT_COMMAND);
		canvas.drawThread.join(5000);
		assertFalse(canvas.drawThread.isAlive());
		// strokeWorker is private, so it is read by reflection through the harness's field helper.
		Thread strokes = (Thread) field(canvas, "strokeWorker");
		strokes.join(5000);
		assertFalse(strokes.isAlive());
		assertNull(field(ContactDirectory.getInstance(), "contactList"));
	}
}

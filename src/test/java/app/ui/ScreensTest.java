/*
 * Opens each form and screen through the midlet's static entry points or commands, changes fields
 * through helpers that act like the user, and checks what the settings store keeps and which
 * screen becomes current. Alerts take two routes. While the ring canvas is current, an alert is
 * drawn on the canvas. Over any other screen, it is shown as a separate Alert.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.dradefen.DradeFen;

/** Jobs 14, 15, 19, 20 and 21: the forms, alerts, the Options and debug screens. */
public class ScreensTest extends MidletTestCase {

	@Test
	public void emailSettingsFormShowsSavesAndCancels() {
		DradeFen.showEmailScreen();
		waitForScreen(EmailSettingsForm.class);
		Form form = (Form) current();
		// The port field is absent until the default-port choice is cleared; item() gives null for
		// a label the form lacks.
		assertNull(item(form, "SMTP Port"));
		ChoiceGroup port = (ChoiceGroup) form.get(2);
		port.setSelectedIndex(0, false);
		// Fires the form's item-change handling, which inserts "SMTP Port" right after the choice,
		// at index 3.
		changed(form, port);
		assertSame(item(form, "SMTP Port"), form.get(3));
		ChoiceGroup auth = (ChoiceGroup) form.get(4);
		auth.setSelectedIndex(0, false);
		changed(form, auth);
		// Clearing the auth choice removes the Username field; selecting it again brings the field
		// back before setText uses it.
		assertNull(item(form, "Username"));
		auth.setSelectedIndex(0, true);
		changed(form, auth);
		setText(form, "SMTP Server", "mail.example.com");
		setText(form, "SMTP Port", "2525");
		setText(form, "Username", "me");
		command(form, "Save");
		waitForScreen(RingCanvas.class);
		MailConfig saved = SettingsManager.loadEmailSettings();
		assertEquals("mail.example.com", saved.server);
		assertEquals("2525", saved.port);
		assertEquals("me", saved.username);
		assertTrue(saved.useAuth);
		// The cleared default-port choice is saved as useDefaultPort false.
		assertFalse(saved.useDefaultPort);

		DradeFen.showEmailScreen();
		waitForScreen(EmailSettingsForm.class);
		setText(form, "SMTP Server", "other.example.com");
		command(form, "Cancel");
		// The form instance is reused: Cancel discards the typed server name and restores the
		// saved one.
		assertEquals("mail.example.com", ((TextField) item(form, "SMTP Server")).getString());
	}

	@Test
	public void applicationSettingsFormSavesLanguageAndInputModeAndCancelRestoresIt() {
		DradeFen.showSettingsScreen();
		waitForScreen(SettingsForm.class);
		Form form = (Form) current();
		ChoiceGroup language = (ChoiceGroup) item(form, "Default dictionary");
		ChoiceGroup input = (ChoiceGroup) item(form, "Character input");
		assertEquals("English", language.getString(language.getSelectedIndex()));
		language.setSelectedIndex(1, true);
		input.setSelectedIndex(0, true);
		command(form, "Save");
		waitForScreen(RingCanvas.class);
		AppSettings saved = SettingsManager.loadAppSettings();
		assertEquals(1, saved.language);
		assertEquals(0, saved.inputMode);
		// Save also updates the in-memory settings, not just the record store.
		assertEquals(0, DradeFen.getAppSettings().inputMode);

		language.setSelectedIndex(5, true);
		command(form, "Cancel");
		// Cancel restores the saved index 1, which is the "Deutsch" entry.
		assertEquals("Deutsch", language.getString(language.getSelectedIndex()));
	}

	@Test
	public void alertsShowOnTheCanvasUntilADotOnOkAndOverOtherScreens() {
		DradeFen.showAlert("Note", "Something happened");
		assertEquals("Note: Something happened", canvasAlert());
		AlertLayer alert = (AlertLayer) field(canvas, "alertLayer");
		// Taps the middle of the OK button horizontally, 10 pixels below its top.
		tap(alert.getX() + alert.okButton.posX + alert.okButton.width / 2, alert.getY() + alert.okButton.getTop() + 10);
		waitFor("alert closed", () -> canvasAlert() == null);

		DradeFen.showSettingsScreen();
		waitForScreen(SettingsForm.class);
		DradeFen.showAlert("Note", "Over the form");
		waitForScreen(Alert.class);
		assertEquals("Over the form", ((Alert) current()).getString());
	}

	@Test
	public void theOptionsScreenOpensEachScreen() {
		command(canvas, "Options");
		waitForScreen(OptionsScreen.class);
		OptionsScreen options = (OptionsScreen) current();
		// The options list's indexes follow this order of screens.
		Class<?>[] screens = { SettingsForm.class, EmailSettingsForm.class, DebugScreen.class };
		for (int i = 0; i < screens.length; i++) {
			options.setSelectedIndex(i, true);
			select(options, List.SELECT_COMMAND);
			waitForScreen(screens[i]);
		}
		command(options, "Back");
		waitForScreen(RingCanvas.class);

		gesture("^");
		waitForState(3);
		typeKeys("516");
		waitForPopup("Settings");
		// The command ring's "Settings" opens the Options screen, not the settings form.
		canvas.ringLayer.handleCommand("Settings");
		waitForScreen(OptionsScreen.class);
	}

	@Test
	public void theDebugScreenShowsLoggedErrorsAndBackReturns() {
		// An error logged before the screen opens appears prefixed with "Error in" and its source.
		LoggerFactory.getLogger().logErrorMessage("ScreensTest", "something broke");
		DradeFen.showDebugLog();
		waitForScreen(DebugScreen.class);
		assertTrue(((DebugScreen) current()).getString().contains("Error in ScreensTest: something broke"));
		command(current(), "Back");
		waitForScreen(RingCanvas.class);
	}
}

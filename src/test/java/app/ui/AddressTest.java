/*
 * Tests of the address page, run through the shared harness: a contact is picked by typing the
 * first two key digits of its name on the ring and tapping its line in the popup. The tests then
 * check the page text, the SMS and call output, the alerts for missing data, and the contact
 * form's save, save-as-new and delete.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Jobs 10, 11, 13 and 16: the address page, SMS, calls and the contact form. */
public class AddressTest extends MidletTestCase {

	private static void chooseContact(String name) {
		showToPage();
		// Only the first two key digits of the name are typed; waitForPopup then polls until the
		// name is among the popup's lines.
		typeKeys(CodecUtils.toT9Digits(name).substring(0, 2));
		waitForPopup(name);
		int line = Arrays.asList(popup().lines).indexOf(name);
		int height = popup().normalFont.getHeight();
		tap(popup().getX() + 5, popup().getY() + popup().topPadding + line * height + height / 2);
		// The test polls until the book layer's contact carries exactly this display name.
		waitFor(name, () -> canvas.bookLayer.getContact() != null && name.equals(canvas.bookLayer.getContact().getDisplayName()));
	}

	private static void tapEntry(String text) {
		int[] centre = itemCentre(page(), text);
		tap(centre[0], centre[1]);
	}

	@Test
	public void theToTabOffersContactNamesAndShowsTheChosenOne() {
		chooseContact("John Smith");
		assertTrue(page() instanceof AddressLayer);
		String shown = pageText();
		assertTrue(shown, shown.contains("John Smith") && shown.contains("+15550002") && shown.contains("+15550001")
				&& shown.contains("john@example.com"));
	}

	@Test
	public void sendSmsGoesToTheMobileOrToATappedNumber() {
		write("hello there");
		chooseContact("John Smith");
		tapEntry("SMS: ");
		// The SMS entry sends to the contact's SMS number, which then appears on standard output;
		// tapping a plain number instead reaches the platform as a tel: request.
		waitForOutput(stdout, "SMS to +15550002: hello there");
		canvas.hideAlert();
		tapEntry("+15550001");
		waitForOutput(platformMessages, "tel:+15550001");
	}

	@Test
	public void smsAlertsForAnEmptyPageNoContactAndNoMobile() {
		canvas.deleteRecipient(); // no recipient is chosen
		canvas.sendSmsToSelected();
		waitForCanvasAlert("Message page is empty!");
		write("hi");
		canvas.hideAlert();
		canvas.sendSmsToSelected();
		waitForCanvasAlert("No contact selected!");
		canvas.hideAlert();
		chooseContact("Bob Brown");
		canvas.sendSmsToSelected();
		// The third contact of the harness's contacts file has an empty SMS field, which is why
		// this alert appears.
		waitForCanvasAlert("Bob Brown doesn't have a mobile!");
	}

	@Test
	public void callHandsTheContactsNumberToThePhone() {
		chooseContact("John Smith");
		tapEntry("Voice: ");
		waitForOutput(platformMessages, "tel:+15550001");
	}

	@Test
	public void theContactFormShowsSavesAndDeletesTheRecipient() {
		showToPage();
		gesture("^");
		waitForState(3);
		typeKeys("417");
		waitForPopup("New Contact");
		tapHole();
		waitForScreen(EditContactForm.class);
		Form form = (Form) current();
		// A new contact opens with its fields empty.
		assertEquals("", ((javax.microedition.lcdui.TextField) item(form, "Family Name")).getString());
		setText(form, "Family Name", "Green");
		setText(form, "Given Name", "Gil");
		setText(form, "Mobile", "+15550009");
		command(form, "Save");
		waitForScreen(RingCanvas.class);
		assertEquals("Gil Green", canvas.bookLayer.getContact().getDisplayName());
		assertEquals("+15550009", canvas.bookLayer.getContact().getSmsPhone());

		int[] name = itemCentre(page(), "Gil Green");
		tap(name[0], name[1]);
		// Two taps on the displayed name open the form for the current recipient.
		tap(name[0], name[1]);
		waitForScreen(EditContactForm.class);
		setText(form, "Given Name", "Ann");
		command(form, "Save as new");
		waitForScreen(RingCanvas.class);
		assertEquals("Ann Green", canvas.bookLayer.getContact().getDisplayName());
		// Only the mobile number was entered, so the voice phone is null.
		assertNull(canvas.bookLayer.getContact().getPhone());

		canvas.openRecipient();
		waitForScreen(EditContactForm.class);
		command(form, "Cancel");
		waitForScreen(RingCanvas.class);
		// After deletion the page has no recipient, so the display name is null.
		canvas.deleteRecipient();
		waitForCanvasAlert("Ann Green has been removed from the address page!");
		assertNull(canvas.bookLayer.getContact().getDisplayName());
	}
}

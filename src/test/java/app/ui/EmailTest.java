/*
 * One end-to-end email test: it first walks the alerts for an empty page, for no recipient and for
 * a contact without an email address, then fills the email settings form to point at a local SMTP
 * peer, sends the page and checks the commands and message that the peer received.
 */
package app.ui;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.dradefen.DradeFen;

/** Job 12: email over SMTP to the selected contact. */
public class EmailTest extends MidletTestCase {

	@Test
	public void sendEmailDeliversThePageToTheContactsAddress() throws Exception {
		canvas.emailSelected();
		waitForCanvasAlert("Message page is empty!");
		write("Hello\nworld");
		canvas.hideAlert();
		chooseUnknownContact();
		canvas.emailSelected();
		waitForCanvasAlert("No contact selected!");
		canvas.hideAlert();
		// showContact sets the recipient straight from the directory, without going through the
		// ring.
		canvas.bookLayer.showContact(ContactDirectory.getInstance().findContact("Bob Brown"));
		canvas.emailSelected();
		waitForCanvasAlert("Bob Brown doesn't have an email address!");
		canvas.hideAlert();
		canvas.bookLayer.showContact(ContactDirectory.getInstance().findContact("John Smith"));

		canvas.emailSelected();
		waitFor("the email settings", () -> current() instanceof EmailSettingsForm || current() instanceof Alert);
		// the alert goes over the form, or on the canvas when the form is not shown yet
		waitFor("the settings alert", () -> current() instanceof Alert
				? ((Alert) current()).getString().contains("update your email settings")
				: canvasAlert() != null && canvasAlert().contains("update your email settings"));
		// The settings screen is opened directly, so the test goes on whichever way the alert was
		// shown.
		DradeFen.showEmailScreen();
		waitForScreen(EmailSettingsForm.class);

		ServerSocket server = localServer();
		// One reply per client command, in order: greeting, HELO, MAIL FROM, RCPT TO, DATA, the
		// end of the message, QUIT.
		StringBuffer received = smtpPeer(server, "220 ready\r\n", "250 ok\r\n", "250 ok\r\n", "250 ok\r\n", "354 go on\r\n",
				"250 queued\r\n", "221 bye\r\n");
		Form form = (Form) current();
		setText(form, "Email address", "me@example.com");
		setText(form, "SMTP Server", "127.0.0.1");
		// The port and authentication choices are found by their positions 2 and 4 in the form;
		// index 0 is selected and the form's listener is told, as a user's change would do.
		ChoiceGroup port = (ChoiceGroup) form.get(2);
		port.setSelectedIndex(0, false);
		changed(form, port);
		setText(form, "SMTP Port", String.valueOf(server.getLocalPort()));
		ChoiceGroup auth = (ChoiceGroup) form.get(4);
		auth.setSelectedIndex(0, false);
		changed(form, auth);
		command(form, "Save");
		waitForScreen(RingCanvas.class);

		canvas.emailSelected();
		waitForOutput(received, "QUIT");
		server.close();
		String mail = received.toString();
		assertTrue(mail, mail.contains("HELO localhost\n"));
		assertTrue(mail, mail.contains("MAIL FROM: <me@example.com>\n"));
		assertTrue(mail, mail.contains("RCPT TO: <john@example.com>\n"));
		assertTrue(mail, mail.contains("Subject: Hello world\n"));
		// The two page lines become paragraphs of one HTML body, ended by the lone dot of SMTP
		// DATA; the subject is the page text with its newline turned into a space, as MailMessage
		// does.
		assertTrue(mail, mail.contains("<html><body><p>Hello</p><p>world</p></body></html>\n.\n"));
		waitForCanvasAlert("Email has been successfully sent!");
	}
}

package app.ui;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.dradefen.DradeFen;

/** Job 12: email over SMTP to the selected contact. */
public class EmailTest extends MidletTestCase {

	/** An SMTP peer on this machine that takes one message and keeps what it was sent. */
	private static StringBuffer smtpPeer(final ServerSocket server) {
		final StringBuffer received = new StringBuffer();
		Thread peer = new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					OutputStream out = socket.getOutputStream();
					out.write("220 test ready\r\n".getBytes());
					boolean data = false;
					String line;
					while ((line = in.readLine()) != null) {
						received.append(line).append('\n');
						String reply = null;
						if (data) {
							if (line.equals(".")) {
								data = false;
								reply = "250 queued";
							}
						} else if (line.startsWith("DATA")) {
							data = true;
							reply = "354 go on";
						} else if (line.startsWith("QUIT")) {
							reply = "221 bye";
						} else {
							reply = "250 ok";
						}
						if (reply != null) {
							out.write((reply + "\r\n").getBytes());
						}
					}
					socket.close();
				} catch (Exception e) {
					received.append("peer failed: ").append(e);
				}
			}
		};
		peer.setDaemon(true);
		peer.start();
		return received;
	}

	@Test
	public void sendEmailDeliversThePageToTheContactsAddress() throws Exception {
		canvas.emailSelected();
		waitForCanvasAlert("Message page is empty!");
		write("Hello world");
		canvas.hideAlert();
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
		DradeFen.showEmailScreen();
		waitForScreen(EmailSettingsForm.class);

		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		StringBuffer received = smtpPeer(server);
		Form form = (Form) current();
		setText(form, "Email address", "me@example.com");
		setText(form, "SMTP Server", "127.0.0.1");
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
		assertTrue(mail, mail.contains("<html><body><p>Hello world</p></body></html>\n.\n"));
		waitForCanvasAlert("Email has been successfully sent!");
	}
}

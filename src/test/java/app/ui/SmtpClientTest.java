/*
 * Runs SmtpClient against peers on a loopback ServerSocket. smtpPeer answers with scripted replies
 * and collects what the client sent, while resettingPeer answers and then aborts the connection.
 * Tests check when a failure surfaces as an AppException carrying the server's reply, and when it
 * surfaces as an IOException. They also check that disconnect leaves the client able to connect
 * again.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** SmtpClient's reply handling against a scripted SMTP peer on this machine. */
public class SmtpClientTest extends MidletTestCase {

	@Test
	public void aRejectingGreetingClosesTheConnectionAndThrows() throws Exception {
		ServerSocket server = localServer();
		// Over 128 bytes, with the two bytes of an "é" on either side of the 128th.
		String greeting = "554 " + new String(new char[123]).replace('\0', 'x') + "é go away";
		StringBuffer received = smtpPeer(server, greeting + "\r\n");
		SmtpClient client = new SmtpClient("phone");
		try {
			client.connectWithAuth("127.0.0.1", server.getLocalPort(), false, null, null);
			fail("connected");
		} catch (AppException e) {
			// The message is the whole reply line with "é" intact.
			assertEquals(greeting, e.getMessage());
		}
		client.disconnect();
		// The rejected greeting means no EHLO was sent, and disconnect afterwards sends no QUIT.
		assertEquals("", received.toString());
		server.close();
	}

	@Test
	public void aConnectionResetDuringTheHandshakeOrAMessageClosesTheConnection() throws Exception {
		ServerSocket server = localServer();
		// This peer sends the greeting, reads EHLO, then resets.
		resettingPeer(server, "220 hi\r\n");
		SmtpClient client = new SmtpClient("phone");
		try {
			client.connectWithAuth("127.0.0.1", server.getLocalPort(), false, null, null);
			fail("connected");
		} catch (IOException e) {
			// nothing is left to close, so no QUIT goes to the reset socket
			client.disconnect();
		}
		// The same client connects again; this peer accepts EHLO, then resets while the message is
		// going out.
		resettingPeer(server, "220 hi\r\n", "250 ok\r\n");
		client.connectWithAuth("127.0.0.1", server.getLocalPort(), false, null, null);
		try {
			client.sendMessage(new MailMessage("me@example.com", "a@example.com", "Hi"));
			fail("sent");
		} catch (IOException e) {
			try {
				// QUIT hits the reset socket, so this disconnect throws; the second call must
				// return quietly.
				client.disconnect();
				fail("QUIT sent");
			} catch (IOException quit) {
				// the failed QUIT still closed the connection
				client.disconnect();
			}
		}
		server.close();
	}

	/** Answers the client's lines with the replies in turn, then resets the connection. */
	private static void resettingPeer(final ServerSocket server, final String... replies) {
		new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					for (int i = 0; i < replies.length; i++) {
						socket.getOutputStream().write(replies[i].getBytes());
						// Reads one client line per reply, so each reply answers one command.
						in.readLine();
					}
					// A linger time of 0 makes close send a reset instead of a normal shutdown.
					socket.setSoLinger(true, 0);
					socket.close();
				} catch (IOException e) {
					// the client reports the failure
				}
			}
		}.start();
	}

	@Test
	public void aMessageIsSentWithAuthAndDotStuffingAndARejectedRecipientThrows() throws Exception {
		ServerSocket server = localServer();
		// Replies in order: greeting, a multi-line EHLO reply offering AUTH PLAIN, auth accepted,
		// MAIL, RCPT, the DATA go-ahead and queued for the first message; then MAIL ok, the 550
		// for RCPT, and 221 for QUIT.
		StringBuffer received = smtpPeer(server, "220 hi\r\n", "250-first\r\n250 AUTH PLAIN\r\n", "235 ok\r\n", "250 ok\r\n",
				"250 ok\r\n", "354 go\r\n", "250 queued\r\n", "250 ok\r\n", "550 no such user\r\n", "221 bye\r\n");
		SmtpClient client = new SmtpClient("phone");
		client.connectWithAuth("127.0.0.1", server.getLocalPort(), false, "user", "pass");
		MailMessage message = new MailMessage("Me <me@example.com>", "a@example.com", "Hi");
		// The line starting with "." has to go out doubled, which the last assertion checks.
		message.addBody("line\n.hidden");
		client.sendMessage(message);
		try {
			client.sendMessage(new MailMessage("me@example.com", "nobody@example.com", "Hi"));
			fail("sent");
		} catch (AppException e) {
			assertEquals("550 no such user", e.getMessage());
		}
		client.disconnect();
		// The peer thread records on its own, so the test waits until QUIT has arrived before
		// reading.
		waitForOutput(received, "QUIT");
		server.close();
		String sent = received.toString();
		// The display name is dropped from MAIL FROM, and the exact order of the first commands is
		// fixed.
		assertTrue(sent, sent.startsWith("EHLO phone\nAUTH PLAIN AHVzZXIAcGFzcw==\nMAIL FROM: <me@example.com>\n"
				+ "RCPT TO: <a@example.com>\nDATA\n"));
		assertTrue(sent, sent.contains("\n\nline\n..hidden\n.\n"));
	}
}

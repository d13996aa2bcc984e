package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.Test;

/** SmtpClient's reply handling against a scripted SMTP peer on this machine. */
public class SmtpClientTest extends MidletTestCase {

	@Test
	public void aRejectingGreetingClosesTheConnectionAndThrows() throws Exception {
		ServerSocket server = localServer();
		StringBuffer received = smtpPeer(server, "554 go away\r\n");
		SmtpClient client = new SmtpClient("phone");
		try {
			client.connectWithAuth("127.0.0.1", server.getLocalPort(), false, null, null);
			fail("connected");
		} catch (AppException e) {
			assertEquals("554 go away", e.getMessage());
		}
		client.disconnect();
		assertEquals("", received.toString());
		server.close();
	}

	@Test
	public void aMessageIsSentWithAuthAndDotStuffingAndARejectedRecipientThrows() throws Exception {
		ServerSocket server = localServer();
		StringBuffer received = smtpPeer(server, "220 hi\r\n", "250-first\r\n250 AUTH PLAIN\r\n", "235 ok\r\n", "250 ok\r\n",
				"250 ok\r\n", "354 go\r\n", "250 queued\r\n", "250 ok\r\n", "550 no such user\r\n", "221 bye\r\n");
		SmtpClient client = new SmtpClient("phone");
		client.connectWithAuth("127.0.0.1", server.getLocalPort(), false, "user", "pass");
		MailMessage message = new MailMessage("Me <me@example.com>", "a@example.com", "Hi");
		message.addBody("line\n.hidden");
		client.sendMessage(message);
		try {
			client.sendMessage(new MailMessage("me@example.com", "nobody@example.com", "Hi"));
			fail("sent");
		} catch (AppException e) {
			assertEquals("550 no such user", e.getMessage());
		}
		client.disconnect();
		waitForOutput(received, "QUIT");
		server.close();
		String sent = received.toString();
		assertTrue(sent, sent.startsWith("EHLO phone\nAUTH PLAIN AHVzZXIAcGFzcw==\nMAIL FROM: <me@example.com>\n"
				+ "RCPT TO: <a@example.com>\nDATA\n"));
		assertTrue(sent, sent.contains("\n\nline\n..hidden\n.\n"));
	}
}

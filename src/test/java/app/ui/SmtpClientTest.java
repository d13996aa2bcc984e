package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** SmtpClient's reply handling against a scripted SMTP peer on this machine. */
public class SmtpClientTest extends MidletTestCase {

	/**
	 * Answers each line the client sends with the next reply; the first reply is the greeting. Keeps
	 * what it received.
	 */
	private static StringBuffer peer(final ServerSocket server, final String... replies) {
		final StringBuffer received = new StringBuffer();
		Thread peer = new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					OutputStream out = socket.getOutputStream();
					out.write(replies[0].getBytes());
					int next = 1;
					boolean data = false;
					String line;
					while ((line = in.readLine()) != null) {
						received.append(line).append('\n');
						if (data && !line.equals(".")) {
							continue;
						}
						data = line.equals("DATA");
						if (next < replies.length) {
							out.write(replies[next++].getBytes());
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

	private static ServerSocket server() throws Exception {
		return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	@Test
	public void aRejectingGreetingClosesTheConnectionAndThrows() throws Exception {
		ServerSocket server = server();
		StringBuffer received = peer(server, "554 go away\r\n");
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
		ServerSocket server = server();
		StringBuffer received = peer(server, "220 hi\r\n", "250-first\r\n250 AUTH PLAIN\r\n", "235 ok\r\n", "250 ok\r\n",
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

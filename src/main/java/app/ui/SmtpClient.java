/*
 * Runs an SMTP session over a TextConnection. connectWithAuth ends any open session, connects,
 * reads the greeting and sends HELO, or EHLO then AUTH PLAIN when both username and password are
 * given. sendMessage sends MAIL FROM, one RCPT TO per address, DATA, the body lines and the
 * terminating "."; disconnect sends QUIT. Each command goes through sendCommand, which gathers
 * multi-line replies and throws AppException on a 4xx or 5xx reply, so any refused step stops the
 * sequence.
 */
package app.ui;

import java.io.IOException;
import java.util.Vector;

public final class SmtpClient
{
	private TextConnection connection;
	private String host;

	/**
	 * host is the name announced after HELO or EHLO; null becomes "localhost".
	 */
	public SmtpClient(String host)
	{
		this(null, host);
	}

	private SmtpClient(TextConnection connection, String host)
	{
		if (connection == null) {
			connection = TextConnection.create();
		}
		if (host == null) {
			host = "localhost";
		}
		this.connection = connection;
		this.host = host;
	}

	public final void connect(String server) throws IOException, AppException
	{
		connectWithAuth(server, 0, false, null, null);
	}

	public final void connectWithAuth(String server, int port, boolean useStartTls,
			String username, String password) throws IOException, AppException
	{
		if (isConnected()) {
			disconnect();
		}
		if (port == 0) {
			port = 25; // default smtp port
		}
		connection.connect(server, port, useStartTls);

		try {
			sendCommand(null); // read greeting

			if ((username != null) && (password != null)) {
				sendCommand("EHLO " + host);
				sendCommand("AUTH PLAIN " + encodePlainAuth(username, password));
			} else {
				sendCommand("HELO " + host);
			}
		} catch (Exception e) {
			// A 4xx or 5xx reply or an I/O error during the handshake closes the connection before
			// the exception is rethrown.
			connection.close();
			throw e;
		}
	}

	public final void disconnect() throws IOException, AppException
	{
		if (isConnected()) {
			// Closed even when QUIT fails, as it does on a broken connection.
			try {
				sendCommand("QUIT");
			} finally {
				connection.close();
			}
		}
	}

	private boolean isConnected()
	{
		return connection.isOpen();
	}

	private String sendCommand(String command) throws IOException, AppException
	{
		// Sends command, or only reads when it is null, as for the greeting. A line whose fourth
		// character is '-' continues the reply: "250-a" then "250 b" yield "250-a b".
		if (command != null) {
			connection.sendLine(command);
		}
		String response, fullResponse = connection.readLine();
		response = fullResponse;
		while ((response.length() >= 4) && (response.charAt(3) == '-')) {
			response = connection.readLine();
			fullResponse += response.substring(3);
		}

		// Only a leading 4 or 5 fails, so the 354 reply to DATA passes.
		switch (fullResponse.charAt(0)) {
		case '4':
		case '5':
			throw new AppException(fullResponse);
		}
		return fullResponse;
	}

	public final void sendMessage(MailMessage message) throws IOException, AppException
	{
		sendEnvelope(new MailEnvelope(message, true));
	}

	private void sendEnvelope(MailEnvelope e) throws IOException, AppException
	{
		sendCommand("MAIL FROM: <" + MailMessage.extractAddress(e.from) + ">");
		for (int i = 0; i < e.getRecipientCount(); i++) {
			String recipient = e.getRecipient(i);
			// One recipient string may hold several comma-separated addresses, each sent in its
			// own RCPT TO.
			String[] recipients = Utils.split(recipient, ',');
			for (int j = 0; j < recipients.length; j++) {
				sendCommand("RCPT TO: <" + MailMessage.extractAddress(recipients[j]) + ">");
			}
		}
		sendCommand("DATA");
		Vector lines = e.message.lines;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// Doubles a leading dot so a body line "." cannot end the data early.
			if ((line.length() != 0) && (line.charAt(0) == '.')) {
				line = new StringBuffer().append('.').append(line).toString();
			}
			connection.sendEncoded(line, "UTF-8");
		}
		sendCommand(".");
	}

	/**
	 * Encodes username and password as Base64 for SMTP AUTH PLAIN.
	 */
	private static String encodePlainAuth(String username, String password)
	{
		char[] charTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();
		// Builds NUL, username, NUL, password, takes its bytes in the platform default encoding
		// and encodes them in 3-byte groups. A 13-byte input gives four full groups and one
		// leftover byte, written as two characters plus "==", 20 characters in all.
		String text = new StringBuffer().append('\0').append(username).append('\0').append(
				password).toString();

		byte[] src = text.getBytes();
		int srcOff = 0;
		int srcLen = src.length;

		StringBuffer encoded = new StringBuffer();
		int i;
		for (i = srcOff; i <= (srcOff + srcLen - 3); i += 3) {
			int packed = ((src[i] & 0xFF) << 16) | ((src[i + 1] & 0xFF) << 8)
					| (src[i + 2] & 0xFF);
			encoded.append(charTable[(packed >> 18) & 0x3F]);
			encoded.append(charTable[(packed >> 12) & 0x3F]);
			encoded.append(charTable[(packed >> 6) & 0x3F]);
			encoded.append(charTable[packed & 0x3F]);
		}

		if (i == (srcOff + srcLen - 2)) {
			int packed = ((src[i] & 0xFF) << 16) | ((src[i + 1] & 0xFF) << 8);
			encoded.append(charTable[(packed >> 18) & 0x3F]);
			encoded.append(charTable[(packed >> 12) & 0x3F]);
			encoded.append(charTable[(packed >> 6) & 0x3F]);
			encoded.append("=");
		} else if (i == (srcOff + srcLen - 1)) {
			int packed = ((src[i] & 0xFF) << 16);
			encoded.append(charTable[(packed >> 18) & 0x3F]);
			encoded.append(charTable[(packed >> 12) & 0x3F]);
			encoded.append("==");
		}

		return encoded.toString();
	}
}

/*
 * Stand-in for the phone's SMS radio (JSR 120), which MicroEmulator does not have: it serves
 * sms://<number> and prints each message it is asked to send as one line on standard output,
 * "SMS to <number>: <text>". Nothing is received.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private static final String SCHEME = "sms://";

	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		number = name.startsWith(SCHEME) ? name.substring(SCHEME.length()) : name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, SCHEME + number);
	}

	/**
	 * This stub refuses the binary-message type, though JSR 120 creates binary messages too.
	 */
	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages are sent: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	/**
	 * This stub always gives 1, whatever the payload's length, whereas JSR 120 gives the number of
	 * segments the message needs, or 0 if it cannot be sent.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("This phone receives no messages");
	}

	public void send(Message message) throws IOException {
		if (number == null) {
			throw new IOException("Connection is closed");
		}
		System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
		System.out.flush();
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("This phone receives no messages");
	}

	public void close() throws IOException {
		number = null;
	}

	private static final class Text implements TextMessage {
		private String address;
		private String payload;
		private final Date timestamp = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String payload) {
			this.payload = payload;
		}
	}
}

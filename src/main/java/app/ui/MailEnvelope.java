/*
 * Pairs a MailMessage with a sender and a recipient list. When headers are parsed, From becomes
 * the sender, and every To, CC and Bcc value is added as a recipient, in that order.
 */
package app.ui;

import java.util.Vector;

public final class MailEnvelope {
	
	public String from;
	private Vector recipients;
	public MailMessage message;

	public MailEnvelope(MailMessage message, boolean parseHeaders) {
		this.message = message;
		this.recipients = new Vector();
		
		// Without parsing, from stays null and the recipient list stays empty.
		if (!parseHeaders) return;
		this.from = this.message.getHeader("From");
		String[] toHeaders = this.message.getHeaders("To");
		for (int i = 0; i < toHeaders.length; i++) {
			this.recipients.addElement(toHeaders[i]);
		}
		String[] ccHeaders = this.message.getHeaders("CC");
		for (int i = 0; i < ccHeaders.length; i++) {
			this.recipients.addElement(ccHeaders[i]);
		}
		String[] bccHeaders = this.message.getHeaders("Bcc");
		for (int i = 0; i < bccHeaders.length; i++) {
			this.recipients.addElement(bccHeaders[i]);
		}
	}
	public final int getRecipientCount() {
		return this.recipients.size();
	}
	public final String getRecipient(int index) throws ArrayIndexOutOfBoundsException {
		return (String) this.recipients.elementAt(index);
	}

}

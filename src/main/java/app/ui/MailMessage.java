package app.ui;

import java.util.Vector;

/**
 * An email as the lines sent after DATA: the headers, a blank line and the body. The body is
 * HTML sent as UTF-8. A newline in the subject becomes a space, as a header is one line.
 */
public final class MailMessage
{
	public Vector lines = new Vector();

	public MailMessage(String from, String to, String subject)
	{
		lines.addElement("From: " + from);
		lines.addElement("To: " + to);
		lines.addElement("Subject: " + subject.replace('\n', ' '));
		lines.addElement("MIME-Version: 1.0");
		lines.addElement("Content-Type: text/html; charset=UTF-8");
		lines.addElement("Content-Transfer-Encoding: 8bit");
		lines.addElement("");
	}

	public final void addBody(String body)
	{
		String[] bodyLines = Utils.split(body, '\n');
		for (int i = 0; i < bodyLines.length; i++) {
			lines.addElement(bodyLines[i]);
		}
	}

	/**
	 * The first value of the header, or null.
	 */
	public final String getHeader(String name)
	{
		String[] values = getHeaders(name);
		return values.length > 0 ? values[0] : null;
	}

	/**
	 * Every value of the header, in order; an empty array when it is absent.
	 */
	public final String[] getHeaders(String name)
	{
		Vector values = new Vector();
		String prefix = name.toLowerCase() + ":";
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (line.length() == 0) {
				break;
			}
			if (line.toLowerCase().startsWith(prefix)) {
				values.addElement(line.substring(prefix.length()).trim());
			}
		}
		return Utils.toStringArray(values);
	}

	/**
	 * "Name &lt;a@b.c&gt;" gives "a@b.c"; a bare address is only trimmed.
	 */
	public static String extractAddress(String address)
	{
		if (address == null) {
			return null;
		}
		int start = address.indexOf('<');
		int end = address.indexOf('>', start + 1);
		if (start >= 0 && end > start) {
			return address.substring(start + 1, end).trim();
		}
		return address.trim();
	}
}

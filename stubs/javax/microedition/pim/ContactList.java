/*
 * Stand-in for the phone's address book API (JSR 75 PIM). The contacts come from a text file,
 * one contact a line: family;given;other;phone;mobile;email (empty fields allowed). No file: no
 * contacts.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class ContactList {
	private final Vector contacts = new Vector();

	ContactList(String path) throws PIMException {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0) {
						contacts.addElement(new Contact(line.split(";", -1)));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new PIMException("Cannot read contacts: " + e.getMessage());
		}
	}

	public Enumeration items() {
		return contacts.elements();
	}

	/**
	 * The contacts that hold the text in any field, ignoring case.
	 */
	public Enumeration items(String text) {
		Vector found = new Vector();
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = (Contact) contacts.elementAt(i);
			if (contact.contains(text)) {
				found.addElement(contact);
			}
		}
		return found.elements();
	}

	public void close() throws PIMException {
		contacts.removeAllElements();
	}
}

/*
 * Holds a person's three name parts and joins the non-empty ones, first then middle then last,
 * into one display string.
 */
package app.ui;

public class PersonName {

	public String lastName, firstName, middleName;

	/** Returns a string of the form "first middle last". */
	public final String getDisplayName() {
		StringBuffer b = new StringBuffer();
		if (firstName != null && !firstName.equals("")) {
			b.append(firstName);
			b.append(" ");
		}
		if (middleName != null && !middleName.equals("")) {
			b.append(middleName);
			b.append(" ");
		}
		if (lastName != null && !lastName.equals("")) {
			b.append(lastName);
			b.append(" ");
		}
		// Trim drops the trailing space; if every part is null or empty, null is returned.
		String s = b.toString().trim();
		if (s.length() == 0) return null;
		else return s;
	}
}

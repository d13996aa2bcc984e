/*
 * Stand-in for the phone's address book API (JSR 75 PIM): one contact read from a line
 * family;given;other;phone;mobile;email. The phone and the mobile are two TEL values, the mobile
 * one with ATTR_MOBILE. Constants carry their JSR 75 values.
 */
package javax.microedition.pim;

import java.util.Vector;

public class Contact {
	public static final int NAME = 106;
	public static final int NAME_FAMILY = 0;
	public static final int NAME_GIVEN = 1;
	public static final int NAME_OTHER = 2;
	public static final int TEL = 115;
	public static final int EMAIL = 103;
	public static final int ATTR_MOBILE = 16;

	private final String[] name = new String[3];
	private final Vector tels = new Vector();
	private final Vector telAttributes = new Vector();
	private final Vector emails = new Vector();

	Contact(String[] fields) {
		for (int i = 0; i < name.length && i < fields.length; i++) {
			name[i] = value(fields[i]);
		}
		addTel(fields, 3, 0);
		addTel(fields, 4, ATTR_MOBILE);
		if (fields.length > 5 && value(fields[5]) != null) {
			emails.addElement(value(fields[5]));
		}
	}

	private static String value(String field) {
		field = field.trim();
		return field.length() == 0 ? null : field;
	}

	private void addTel(String[] fields, int column, int attributes) {
		if (fields.length > column && value(fields[column]) != null) {
			tels.addElement(value(fields[column]));
			telAttributes.addElement(new Integer(attributes));
		}
	}

	private Vector values(int field) {
		switch (field) {
		case TEL:
			return tels;
		case EMAIL:
			return emails;
		default:
			throw new IllegalArgumentException("Not a string field: " + field);
		}
	}

	public int countValues(int field) {
		if (field == NAME) {
			return name[0] != null || name[1] != null || name[2] != null ? 1 : 0;
		}
		return values(field).size();
	}

	public String[] getStringArray(int field, int index) {
		// A field that is not a string-array field, such as TEL, throws IndexOutOfBoundsException
		// in this stub, whereas JSR 75 throws IllegalArgumentException.
		if (field != NAME || index != 0 || countValues(NAME) == 0) {
			throw new IndexOutOfBoundsException("No value " + index + " of field " + field);
		}
		return (String[]) name.clone();
	}

	public String getString(int field, int index) {
		return (String) values(field).elementAt(index);
	}

	/**
	 * Fields other than TEL give 0 at any index in this stub, whereas JSR 75 throws
	 * IndexOutOfBoundsException for an index with no value.
	 */
	public int getAttributes(int field, int index) {
		if (field != TEL) {
			return 0;
		}
		return ((Integer) telAttributes.elementAt(index)).intValue();
	}

	boolean contains(String text) {
		String wanted = text.toLowerCase();
		Vector all = new Vector(tels);
		all.addAll(emails);
		for (int i = 0; i < name.length; i++) {
			all.addElement(name[i]);
		}
		for (int i = 0; i < all.size(); i++) {
			String value = (String) all.elementAt(i);
			if (value != null && value.toLowerCase().indexOf(wanted) >= 0) {
				return true;
			}
		}
		return false;
	}
}

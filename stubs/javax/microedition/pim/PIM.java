/*
 * Stand-in for the phone's address book API (JSR 75 PIM), which no registry serves and
 * MicroEmulator does not have. Its one contact list is read from the file named by the system
 * property pim.contacts; see ContactList.
 */
package javax.microedition.pim;

public class PIM {
	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static final PIM instance = new PIM();

	public static PIM getInstance() {
		return instance;
	}

	public ContactList openPIMList(int type, int mode) throws PIMException {
		if (type != CONTACT_LIST || mode != READ_ONLY) {
			throw new PIMException("Only the contact list can be opened, read-only");
		}
		return new ContactList(System.getProperty("pim.contacts"));
	}
}

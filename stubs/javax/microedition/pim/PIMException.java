/*
 * Stand-in for the phone's address book API (JSR 75 PIM), which no registry serves and
 * MicroEmulator does not have: the error its calls report.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException(String message) {
		super(message);
	}
}

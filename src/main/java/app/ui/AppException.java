/*
 * A checked exception of this package that carries only a message.
 */
package app.ui;

public final class AppException extends Exception {
	public AppException(String message) {
		super(message);
	}
}

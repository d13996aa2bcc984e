/*
 * Two fixed lists of display text: labels with 43 entries and menuLabels with 25, many strings
 * appearing in both.
 */
package app.ui;

public interface LabelStrings
{
	/**
	 * Its language names follow a different order than SettingsForm's alphabetical list, so
	 * positions here are not dictionary indexes.
	 */
	public static final String[] labels = new String[] {
			"At", "To",
			"Cut", "Copy", "Paste", "Bold", "Italic", "Plain", "Underline", "Capslock", "Shift",
			"Ampersand", "Asterisk", "Euro", "Dollar", "Pound", "Equals", "Plus", "Percent",
			"Number Sign",
			"Letter Input", "Word Input",
			"English", "Français", "Deutsch", "Dansk", "Espa\u00f1ol", "Italiano", "Portugu\u00eas",
			"Svenska", "Română", "Suomi",
			"Send SMS", "Send Email", "Call", "Voice Call",
			"Exit", "Close", "Quit",
			"Settings", "Application Settings",
			"Options", "Email Settings"
	};

	/**
	 * Starts with "Edit Message" and ends with three contact actions absent from labels.
	 */
	public static final String[] menuLabels = new String[] {
			"Edit Message", "Send SMS", "Send Email", "Call", "Voice Call", "Exit", "Close", "Quit",
			"English", "Français", "Deutsch", "Dansk", "Espa\u00f1ol", "Italiano", "Portugu\u00eas",
			"Svenska", "Română", "Suomi",
			"Settings", "Application Settings",
			"Options", "Email Settings",
			"New Contact", "Delete Contact", "Edit Contact"
	};

}

/*
 * Lets the user pick a default dictionary language and a character input mode, and keeps the
 * AppSettings they reflect. Popup positions are not the stored language codes: fromStoredLanguage
 * converts when settings are shown and toStoredLanguage when they are saved. The anonymous
 * CommandListener routes OK to saveSettings, which persists through SettingsManager before
 * adopting the new object.
 */
package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsForm extends Form
{
	private static final Logger log = LoggerFactory.getLogger();

	/**
	 * The selected position is stored as inputMode as is, 0 or 1.
	 */
	private static final String[] inputModes = {"Ring-Writer input", "Nokia chars input"};

	private static final String[] languages =
	{
		"Dansk", "Deutsch", "English", "Espa\u00f1ol", "Français", "Italiano", "Portugu\u00eas", "Română", "Suomi", "Svenska"
	};

	private ChoiceGroup dictionaryChoice = new ChoiceGroup("Default dictionary", Choice.POPUP, languages, null);
	private ChoiceGroup inputChoice = new ChoiceGroup("Character input", Choice.POPUP, inputModes, null);
	public AppSettings settings;

	private CommandListener commandListener = new CommandListener()
	{
		public final SettingsForm owner;

		{
			owner = SettingsForm.this;
		}

		public final void commandAction(Command command, Displayable displayable)
		{
			// Save (Command.OK) stores the choices. Any other command reapplies the current
			// settings, which resets both popups, and leaves without saving.
			switch (command.getCommandType()) {
			case Command.OK:
				owner.saveSettings();
				return;
			default:
				owner.applySettings(owner.settings);
				DradeFen.showMessageScreen();
				return;
			}
		}
	};

	public SettingsForm(AppSettings settings)
	{
		this();

		applySettings(settings);
	}

	public SettingsForm()
	{
		super("Application Settings");

		// Defaults agree: stored language 0 maps to list position 2, "English", and input mode 1
		// selects the second entry in both the popup and settings.
		dictionaryChoice.setSelectedIndex(fromStoredLanguage(0), true);
		inputChoice.setSelectedIndex(1, true);

		settings = new AppSettings();
		settings.inputMode = 1;
		settings.language = 0;

		append(dictionaryChoice);
		append(inputChoice);

		addCommand(new Command("Save", "Save settings", Command.OK, 1));
		addCommand(new Command("Cancel", "Cancel", Command.CANCEL, 2));

		setCommandListener(commandListener);
	}

	// maps a position in the dictionary list to the stored language code
	private static int toStoredLanguage(int uiLanguage) {
		// Inverse of fromStoredLanguage for positions 0 to 9: "Français" at position 4 is stored
		// as 2 and read back as 4. Any other position stores 0.
		switch (uiLanguage) {
		case 0:
			return 3;
		case 1:
			return 1;
		case 3:
			return 4;
		case 4:
			return 2;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 8;
		case 8:
			return 9;
		case 9:
			return 7;
		default:
			return 0;
		}
	}

	// maps a stored language code to its position in the dictionary list
	private static int fromStoredLanguage(int storedLanguage) {
		// Codes outside 1 to 9, including 0, show position 2.
		switch (storedLanguage) {
		case 1:
			return 1;
		case 2:
			return 4;
		case 3:
			return 0;
		case 4:
			return 3;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 9;
		case 8:
			return 7;
		case 9:
			return 8;
		default:
			return 2;
		}
	}

	public final void applySettings(AppSettings settings)
	{
		// A null argument leaves the form and its kept settings unchanged; otherwise the same
		// object is kept, not a copy.
		if (settings == null)
			return;
		this.settings = settings;
		dictionaryChoice.setSelectedIndex(fromStoredLanguage(settings.language), true);
		inputChoice.setSelectedIndex(settings.inputMode, true);
	}

	private void saveSettings()
	{
		// A fresh object is saved, and the kept settings change only if saving succeeds; on
		// failure an alert shows and the popups keep the user's choices.
		AppSettings nextSettings = new AppSettings();
		nextSettings.inputMode = inputChoice.getSelectedIndex();
		nextSettings.language = toStoredLanguage(dictionaryChoice.getSelectedIndex());
		try {
			SettingsManager.saveAppSettings(nextSettings);
			settings = nextSettings;

			log.info("AppSettingsForm", "New app settings has been saved!");

			DradeFen.showMessageScreen();
		} catch (Exception e) {
			String errorMessage;
			log.logError("AppSettingsForm", errorMessage = "Cannot save app settings!", e);
			DradeFen.showAlert("App settings", errorMessage, AlertType.ERROR);
		}
	}
}

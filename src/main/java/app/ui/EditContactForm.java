package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Also supports adding new contact.
 */
public final class EditContactForm extends Form {
	private static final Logger log = LoggerFactory.getLogger();

	private TextField familyNameField;
	private TextField givenNameField;
	private TextField otherNameField;
	private TextField phoneField;
	private TextField mobileField;
	private TextField emailField;

	private Command saveCommand;
	private Command saveAsNewCommand;
	private Command cancelCommand;
	private Recipient contact;

	private RingCanvas canvas;

	/**
	 * Field limits are 25 characters for names and 50 for phone numbers and email. The fields
	 * appear on the form in the order they are appended below.
	 */
	public EditContactForm(RingCanvas canvas) {
		super("Edit Contact");
	
		familyNameField = new TextField("Family Name", "", 25, TextField.ANY);
		
		givenNameField = new TextField("Given Name", "", 25, TextField.ANY);
		
		otherNameField = new TextField("Other Name", "", 25, TextField.ANY);
		
		phoneField = new TextField("Phone", "", 50, TextField.PHONENUMBER);
		
		mobileField = new TextField("Mobile", "", 50, TextField.PHONENUMBER);
		
		emailField = new TextField("Email", "", 50, TextField.EMAILADDR);
		
		saveCommand = new Command("Save", Command.OK, 1);
		saveAsNewCommand = new Command("Save as new", Command.SCREEN, 2);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	
		// The form starts with an empty Recipient, so Save before any showContact call fills in a
		// new contact.
		contact = new Recipient();
		this.canvas = canvas;

		log.info("SettingsManager","Building contactForm ...");

		append(familyNameField);
		append(givenNameField);
		append(otherNameField);
		append(phoneField);
		append(mobileField);
		append(emailField);
		addCommand(saveCommand);
		addCommand(cancelCommand);
		addCommand(saveAsNewCommand);
		// Save writes into the current Recipient. Save as new first replaces it with a fresh
		// Recipient, so only the six values from the fields reach the saved contact.
		setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == saveCommand) {
					log.info("SettingsManager","Save cmd!");
					saveContact();
				} else if (c == cancelCommand) {
					log.info("SettingsManager","Cancel pressed!");
					DradeFen.showMessageScreen();
				} else if (c == saveAsNewCommand) {
					log.info("SettingsManager","Save as new cmd!");
					contact = new Recipient();
					saveContact();
				}
			}
		});
	}

	/**
	 * The form edits a Recipient built from c, not c itself. Only the first phone, mobile and email
	 * are shown, and a later save replaces each list with at most that one entry.
	 */
	final public void showContact(Recipient c) {
		log.info("SettingsManager","updating form fields with new contact...");
		contact = new Recipient(c);
		familyNameField.setString(orEmpty(contact.lastName));
		givenNameField.setString(orEmpty(contact.firstName));
		otherNameField.setString(orEmpty(contact.middleName));
		if (contact.phones != null && contact.phones.length > 0) {
			phoneField.setString(contact.phones[0]);
		} else {
			// An empty string clears the text field.
			phoneField.setString("");
		}
		if (contact.smsPhones != null && contact.smsPhones.length > 0) {
			mobileField.setString(contact.smsPhones[0]);
		} else {
			mobileField.setString("");
		}
		if (contact.emails != null && contact.emails.length > 0) {
			emailField.setString(contact.emails[0]);
		} else {
			emailField.setString("");
		}

	}

	private void saveContact() {
		log.info("SettingsManager","Saving contact ...");

		// empty fields are stored as null
		
		log.info("SettingsManager","family name is " + familyNameField.getString());
		// An empty string is stored as null. Any other value returned by the field is stored as it
		// is.
		if (familyNameField.getString() == null || !familyNameField.getString().equals("")) {
			contact.lastName = familyNameField.getString();
		} else {
			contact.lastName = null;
		}
		
		log.info("SettingsManager","given name is " + givenNameField.getString());
		if (givenNameField.getString() == null || !givenNameField.getString().equals("")) {
			contact.firstName = givenNameField.getString();
		} else {
			contact.firstName = null;
		}

		log.info("SettingsManager","other name is " + otherNameField.getString());
		if (otherNameField.getString() == null || !otherNameField.getString().equals("")) {
			contact.middleName = otherNameField.getString();
		} else {
			contact.middleName = null;
		}

		// A non-empty number is stored as a one-element array. An empty field stores null rather
		// than an empty array.
		if (phoneField.getString() != null && !phoneField.getString().equals("")) {
			log.info("SettingsManager","voice tel is " + phoneField.getString());
			contact.phones = new String[] { phoneField.getString() };
		} else {
			contact.phones = null;
		}

		if (mobileField.getString() != null && !mobileField.getString().equals("")) {
			log.info("SettingsManager","sms tel is " + mobileField.getString());
			contact.smsPhones = new String[] { mobileField.getString() };
		} else {
			contact.smsPhones = null;
		}

		if (emailField.getString() != null && !emailField.getString().equals("")) {
			log.info("SettingsManager","email is " + emailField.getString());
			contact.emails = new String[] { emailField.getString() };
		} else {
			contact.emails = null;
		}

		// The form's own Recipient instance is passed on. On failure the form stays open and an
		// error alert is shown instead of the message screen.
		try {
			log.info("SettingsManager","Contact saved!");
			canvas.bookLayer.showContact(contact);
			DradeFen.showMessageScreen();
		} catch (Exception anyException) {
			log.logError("SettingsManager"
					, "Contact cannot be saved", anyException);
			DradeFen.showAlert("Saving Contact Error",
					"Contact couldn't be saved!", AlertType.ERROR);
		}

	}

	/**
	 * MicroEmulator's TextField takes no null, which a phone reads as empty text.
	 */
	private static String orEmpty(String text) {
		return text == null ? "" : text;
	}
}

/*
 * Shows an editable MIDP form for the email sender's address, SMTP server, port and login, loading
 * it from a MailConfig and saving it through SettingsManager. The inner listener handles both
 * commands and both checkbox changes. Clearing the default-port box inserts the port field right
 * after that box, and clearing the auth box removes the username and password fields. setSettings
 * fills the fields and passes checkbox changes to that listener itself, because setting a
 * selection in code does not fire itemStateChanged. Save builds a new config and keeps it only on
 * success, and Cancel reloads the last kept config.
 */
package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * An MIDP Form for display current settings and customization of 
 * the email sender.
 */
public final class EmailSettingsForm extends Form
{
    private static final Logger log = LoggerFactory.getLogger();
    /**
     * One label each, so index 0 is the only box in each ChoiceGroup and every isSelected(0) check
     * reads it.
     */
    private static final String[] authLabels = { "Mailserver requires authentication" };
    private static final String[] portLabels = { "Use default SMTP port (25)" };

    private TextField emailField = new TextField("Email address", "", 50, TextField.EMAILADDR);
    private TextField usernameField = new TextField("Username", "", 50, TextField.ANY);
    private TextField passwordField = new TextField("Password", "", 50, TextField.ANY | TextField.PASSWORD);
    private TextField serverField = new TextField("SMTP Server", "", 50, TextField.URL);
    private ChoiceGroup authChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE, authLabels, null);
    private ChoiceGroup portChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE, portLabels, null);
    /**
     * The constructor does not append this field, since the default-port box starts checked. The
     * listener inserts it at index 3 when that box is cleared, and its text is saved whether or
     * not it is shown.
     */
    private TextField portField = new TextField("SMTP Port", "25", 10, TextField.NUMERIC);

    /**
     * Holds the last config loaded or successfully saved; Cancel reloads the form from it, so
     * unsaved edits are dropped.
     */
    public MailConfig settings;
    private EmailSettingsListener listener = new EmailSettingsListener();

    public EmailSettingsForm(MailConfig settings)
    {
        super("Email Settings");
        // Both boxes start checked to match the initial items: username and password appended,
        // port field left out. setSettings then calls the listener only for a box whose config
        // value differs.
        portChoice.setSelectedIndex(0, true);
        authChoice.setSelectedIndex(0, true);

        this.append(emailField);
        this.append(serverField);
        // The order fixes the indices the listener relies on: portChoice at 2 and authChoice at 3,
        // so an inserted port field lands between them.
        this.append(portChoice);
        this.append(authChoice);

        this.append(usernameField);
        this.append(passwordField);

        setSettings(settings);

        this.setItemStateListener(listener);
        addCommand(new Command("Save", "Save settings", Command.OK, 1));
        addCommand(new Command("Cancel", "Edit message", Command.CANCEL, 2));
        this.setCommandListener(listener);
    }

    /**
     * Each config value goes to the text field saveSettings reads it back from, so a load and
     * save keep every value in its own config field. useDefaultPort drives portChoice and useAuth
     * drives authChoice. A null config clears all text and checks both boxes.
     */
    public final void setSettings(MailConfig settings)
    {
        this.settings = settings;
        if (settings != null)
        {
            if (settings.emailAddress != null)
                emailField.setString(settings.emailAddress);
            else
                emailField.setString("");

            if (settings.server != null)
                serverField.setString(settings.server);
            else
                serverField.setString("");

            if (settings.port != null)
                portField.setString(settings.port);
            else
                portField.setString("");

            if (settings.username != null)
                usernameField.setString(settings.username);
            else
                usernameField.setString("");

            if (settings.password != null)
                passwordField.setString(settings.password);
            else
                passwordField.setString("");

            // The listener is called only when a box actually changes, because it appends or
            // removes fields and would repeat an append for a box that did not change.
            if (settings.useDefaultPort != portChoice.isSelected(0))
            {
                portChoice.setSelectedIndex(0, settings.useDefaultPort);
                listener.itemStateChanged(portChoice);
            }
            if (settings.useAuth != authChoice.isSelected(0))
            {
                authChoice.setSelectedIndex(0, settings.useAuth);
                listener.itemStateChanged(authChoice);
            }
        }
        else
        {
            emailField.setString("");
            serverField.setString("");
            // With no config the port text becomes empty rather than 25; the field stays hidden
            // because the default-port box ends up checked.
            portField.setString("");
            usernameField.setString("");
            passwordField.setString("");
            if (portChoice.isSelected(0) == false)
            {
                portChoice.setSelectedIndex(0, true);
                listener.itemStateChanged(portChoice);
            }
            if (authChoice.isSelected(0) == false)
            {
                authChoice.setSelectedIndex(0, true);
                listener.itemStateChanged(authChoice);
            }
        }
    }

    private void saveSettings()
    {
        MailConfig config = new MailConfig();
        // Every field is read, including hidden ones, so the port and login text are kept even
        // while their boxes mark them unused.
        config.emailAddress = emailField.getString();
        config.server = serverField.getString();
        config.port = portField.getString();
        config.username = usernameField.getString();
        config.password = passwordField.getString();
        config.useDefaultPort = portChoice.isSelected(0);
        config.useAuth = authChoice.isSelected(0);
        try
        {
            SettingsManager.saveEmailSettings(config);
            // settings is replaced only after the store succeeds. On an exception the old config
            // stays for Cancel, and the form remains shown behind the error alert.
            settings = config;
            log.info("EmailSettingsForm", "New email settings has been saved!");
            DradeFen.showMessageScreen();
        }
        catch (Exception e)
        {
            String msg = "Cannot save email settings";
            log.logError("EmailSettingsForm", msg, e);
            DradeFen.showAlert("Email settings", msg, AlertType.ERROR);
        }
    }

    private synchronized boolean removeItem(Item item)
    {
        // Searches by reference and deletes the first match. It returns false when the item is not
        // on the form, so removing an already hidden field does nothing.
        int size = this.size();
        for (int i = 0; i < size; i++)
        {
            Item current = this.get(i);
            if (current == item)
            {
                try
                {
                    this.delete(i);
                    return true;
                }
                catch (IndexOutOfBoundsException e)
                {
                    log.logError("EmailSettingsForm", "Cannot delete item " + i, e);
                }
            }
        }
        return false;
    }

    final class EmailSettingsListener implements CommandListener, ItemStateListener
    {
        public final void commandAction(Command cmd, Displayable disp)
        {
            switch (cmd.getCommandType())
            {
            case Command.OK:
                saveSettings();
                break;
            default:
                // Any command other than OK, here Cancel, restores the fields from the last kept
                // config before leaving.
                setSettings(settings);
                DradeFen.showMessageScreen();
            break;
            }
        }

        public final void itemStateChanged(Item item)
        {
            log.info("EmailSettingsForm", "itemStateChanged for "
                     + item.getLabel());
            if (item == authChoice)
            {
                if (authChoice.isSelected(0))
                {
                    // Appended at the end, after authChoice, which is where the constructor placed
                    // them.
                    append(usernameField);
                    append(passwordField);
                    log.info("EmailSettingsForm", "user&password fields added");
                }
                else
                {
                    removeItem(usernameField);
                    removeItem(passwordField);
                    log.info("EmailSettingsForm", "user&password fields removed");
                }
            }
            else if (item == portChoice)
            {
                if (portChoice.isSelected(0))
                {
                    removeItem(portField);
                    log.info("EmailSettingsForm", "smtp port field removed");
                }
                else if(get(3) != portField)
                {
                    // Index 3 is just after portChoice; the get(3) check above stops a second
                    // insert when the field is already there.
                    insert(3, portField);
                    log.info("EmailSettingsForm", "smtp port field added");
                }
            }
        }
    }
}

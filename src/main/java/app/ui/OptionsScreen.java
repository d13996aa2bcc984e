/*
 * An implicit list of four entries whose commandAction chooses by the selected index: a selection
 * calls the matching static method of the MIDlet class, and any command other than the list's
 * SELECT_COMMAND, such as Back, returns to the message screen.
 */
package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The Options screen: each entry opens what DradeFen offers, Back returns to the message screen.
 */
public final class OptionsScreen extends List implements CommandListener
{
    private static final String[] entries = { "Application Settings", "Email Settings", "Debug", "Exit" };

    public OptionsScreen()
    {
        super("Options", List.IMPLICIT, entries, null);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c != List.SELECT_COMMAND) {
            DradeFen.showMessageScreen();
            return;
        }
        // The cases follow the order of entries, so reordering that array means reordering these
        // cases; an index outside 0 to 3 does nothing.
        switch (getSelectedIndex()) {
        case 0:
            DradeFen.showSettingsScreen();
            break;
        case 1:
            DradeFen.showEmailScreen();
            break;
        case 2:
            DradeFen.showDebugLog();
            break;
        case 3:
            DradeFen.quit();
            break;
        }
    }
}

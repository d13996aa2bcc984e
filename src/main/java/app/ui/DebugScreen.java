/*
 * Shows log text in an uneditable text box with a Back command and handles its own commands. BACK
 * returns to the screen DradeFen recorded as previous, EXIT quits the application, and any other
 * command type is only logged.
 */
package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class DebugScreen extends TextBox implements CommandListener {
    private final static Logger logger = LoggerFactory.getLogger();

    public DebugScreen(final String title, final Display display) {
        // The box starts empty and holds at most 4096 characters; DradeFen.showDebugLog fills it
        // with setString each time before showing it.
        super(title, "", 4096, TextField.UNEDITABLE);
        Command back = new Command("Back", Command.BACK, 2);
        this.addCommand(back);
        this.setCommandListener(this);
    }

    public final void commandAction(final Command c, final Displayable arg1) {
        logger.info("DebugScreen", "Command t=" + c.getCommandType() + ",l=" + c.getLabel() + ",ll=" + c.getLongLabel()
                + ",p=" + c.getPriority());
        // BACK returns one screen through DradeFen's single-step history. Other command types
        // are ignored.
        switch (c.getCommandType()) {
            case Command.BACK:
                DradeFen.restorePreviousScreen();
                break;
            case Command.EXIT:
                DradeFen.quit();
                break;
        }
    }
    
    /**
     * Both sizes are fixed values, 250 high and 500 wide, rather than sizes measured from the
     * device.
     */
    public final int getHeight()
    {
        return 250;
    }
    
    public final int getWidth()
    {
        return 500;
    }

}

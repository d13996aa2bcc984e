package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A TextBox for inserting words typed as characters.
 */
public final class WordInsertBox extends TextBox
{
  private Command insertCommand = new Command("Insert", Command.OK,1);
  private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

  /** Owner of this text box */
  private RingCanvas controller;

  /**
   * Holds up to 100 characters with no input constraint.
   */
  public WordInsertBox(RingCanvas myParent)
  {
    super("Insert words by chars", "", 100, TextField.ANY);
    this.controller = myParent;
    this.addCommand(cancelCommand);
    this.addCommand(insertCommand);

    this.setCommandListener(new CommandListener(){
      public final void commandAction(Command cmd, Displayable disp)
      {   
          // Insert hands the text to ringLayer; any other command shows the alternates for the
          // selected word in bookLayer instead, and both return to the message screen.
          if(cmd == insertCommand) // Insert the text
          {
            controller.ringLayer.handleText(getString());
          }
          else
          {
              controller.bookLayer.showAlternatesForSelection();
          }

          // Switch back to the message screen.
          DradeFen.showMessageScreen();
      }
    });
}
}

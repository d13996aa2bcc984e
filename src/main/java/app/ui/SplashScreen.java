/*
 * A full-screen canvas shown while the application starts. It draws /splash_screen.png centred on
 * a white background, or a line of text when the image could not be loaded. Its Debug command
 * opens the log screen through DradeFen.
 */
package app.ui;

import com.dradefen.DradeFen;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements CommandListener{
                   
    private final static Logger logger = LoggerFactory.getLogger();
    public Image splash;

    public SplashScreen() throws IOException{
        setFullScreenMode(true);       
        try
        {
            splash = Image.createImage("/splash_screen.png");
        }catch(Throwable e){
           logger.logError("SplashScreen","cannot load splash image",e);
        }
        
        this.addCommand(new Command("Debug", Command.SCREEN, 1));
        this.setCommandListener(this);
    }
                
    public final void paint(Graphics g){
	    try{
            if (splash == null){
                g.drawString("RW is loading - All rights reserved.",10,10,Graphics.TOP|Graphics.LEFT);
                
            }else
            {
                // The caller's colour is saved and restored afterwards, so the white fill does not
                // carry over to later drawing with this Graphics.
                int color = g.getColor();
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                // Centred: on a 240x320 screen with a 200x100 image, the top-left corner is (20,
                // 110).
                g.drawImage(splash,
                            (this.getWidth() - splash.getWidth()) / 2,
                            (this.getHeight() - splash.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);

                g.setColor(color);
            }
        }catch(Throwable e){
            logger.logError("SplashScreen","Error in paint()",e);
        }                        
    }
    
    public final void commandAction(final Command command, final Displayable arg1){
       // Matched by label, so changing the label given in the constructor would stop this branch
       // from firing.
       if ("Debug".equals(command.getLabel())){
           DradeFen.showDebugLog();
       }
    }
}

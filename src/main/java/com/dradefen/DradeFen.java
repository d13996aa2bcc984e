/*
 * The MIDlet entry point, which builds the screens on a startup thread and then acts as a static
 * switchboard for other classes. Its static methods change screens, show alerts, and start SMS,
 * email and call requests. startApp takes the Display and starts run, which creates the screens
 * step by step and checks state so that a destroyApp arriving during startup cancels the remaining
 * work. setScreen records the current screen before switching, giving restorePreviousScreen one
 * step of history.
 */
package com.dradefen;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.ui.AppSettings;
import app.ui.ContactDirectory;
import app.ui.DebugScreen;
import app.ui.DictionaryManager;
import app.ui.EditContactForm;
import app.ui.EmailSender;
import app.ui.EmailSettingsForm;
import app.ui.InkSymbols;
import app.ui.Logger;
import app.ui.LoggerFactory;
import app.ui.MailConfig;
import app.ui.OptionsScreen;
import app.ui.Recipient;
import app.ui.RingCanvas;
import app.ui.SettingsForm;
import app.ui.SettingsManager;
import app.ui.SmsSender;
import app.ui.SplashScreen;
import app.ui.WordInsertBox;

public class DradeFen extends MIDlet implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger();
    /**
     * Set by run; quit and callNumber use it, so they need run to have started.
     */
    private static DradeFen app;
    private static Display display;
    private static RingCanvas canvas;
    private static DebugScreen debug;
    private static EmailSettingsForm emailSettings;
    private static SettingsForm settingsForm;
    private static EditContactForm contactForm;
    private static WordInsertBox wordInsertBox;
    private static OptionsScreen optionsScreen;
    /**
     * Holds only the screen shown before the last setScreen call; restoring does not change it, so
     * repeated restores show the same screen.
     */
    private static Displayable previous = null;
    // 0 = not started, 1 = starting, 2 = running, 3 = exit requested while starting
    private int state = 0;

    public final void destroyApp(final boolean unconditional) {
        logger.info("DradeFen", "destroyApp(" + unconditional + ") has been called");
        synchronized (this) {
            // During startup this only marks state 3, and run then shuts down itself once loading
            // ends; in any other state it shuts down now.
            if (state == 1) {
                state = 3;
            } else {
                shutdown();
            }
        }
    }

    /**
     * Always called with the lock held. It resets state to 0 and tells the platform the MIDlet is
     * destroyed; canvas can be null if startup never created it.
     */
    private void shutdown() {
        ContactDirectory.getInstance().close();
        if (canvas != null) {
            canvas.shutdown();
        }
        state = 0;
        notifyDestroyed();
    }

    public final void startApp() {
        // Taken here, on the caller's thread: MicroEmulator's Display.getDisplay() is not thread
        // safe, and a second Display made by run() at the same time would never be shown.
        display = Display.getDisplay(this);
        // Startup runs on a new thread, so startApp returns at once.
        new Thread(this).start();
    }

    public final void pauseApp() {
        logger.info("DradeFen", "pauseApp() has been called");
    }

    public static void quit() {
        // Goes through destroyApp(false), so a quit during startup is deferred in the same way as
        // a platform destroy.
        app.destroyApp(false);
    }

    public static void showDebugLog() {
        // Does nothing until run has created the debug screen; the log text is copied in again on
        // each call.
        if (debug != null) {
            debug.setString(logger.getText());
            setScreen(debug);
        }
    }

    public static void showMessageScreen() {
        setScreen(canvas);
    }

    public static void showSettingsScreen() {
        setScreen(settingsForm);
    }

    public static AppSettings getAppSettings() {
        // Valid only after run has created settingsForm.
        return settingsForm.settings;
    }

    public static void showEmailScreen() {
        setScreen(emailSettings);
    }

    public static void showOptionsScreen() {
        setScreen(optionsScreen);
    }

    public static void showContactForm(Recipient recipient) {
        contactForm.showContact(recipient);
        setScreen(contactForm);
    }

    public static void showInput(String baseMsg) {
        wordInsertBox.setString(baseMsg);
        setScreen(wordInsertBox);
    }

    public static void showAlert(String title, String message) {
        showAlert(title, message, AlertType.INFO);
    }

    public static void showAlert(String title, String message, AlertType type) {
        // When the canvas is showing, the canvas draws the alert itself, with types mapped to
        // codes: ALARM 0, CONFIRMATION 1, ERROR 2, WARNING 5, and 3 for anything else.
        if (display.getCurrent() == canvas) {
            int kind = 3;

            if (type == AlertType.ALARM) {
                kind = 0;
            } else if (type == AlertType.CONFIRMATION) {
                kind = 1;
            } else if (type == AlertType.ERROR) {
                kind = 2;
            } else if (type == AlertType.WARNING) {
                kind = 5;
            }
            canvas.showAlert(title, message, kind);
        } else {
            // Otherwise any canvas alert is cleared, and a platform Alert becomes current without
            // being recorded as previous.
            canvas.hideAlert();

            final Alert alert = new Alert(title, message, null, type);
            display.setCurrent(alert);
        }
    }

    public static void clearMessage() {
        canvas.hideAlert();
    }

    public static void showMessage(String title, String message, int type) {
        if (display.getCurrent() == canvas) {
            canvas.showAlert(title, message, type);
            return;
        }
        canvas.hideAlert();

        AlertType kind = AlertType.INFO;

        // The reverse of the mapping in showAlert: 0, 1, 2 and 5 pick ALARM, CONFIRMATION, ERROR
        // and WARNING, and other codes give INFO.
        switch (type) {
            case 0:
                kind = AlertType.ALARM;
                break;
            case 1:
                kind = AlertType.CONFIRMATION;
                break;
            case 2:
                kind = AlertType.ERROR;
                break;
            case 4:
                // Code 4 is always drawn on the canvas, even while another screen is showing.
                canvas.showAlert(title, message, type);
                return;
            case 5:
                kind = AlertType.WARNING;
                break;
        }

        final Alert alert = new Alert(title, message, null, kind);
        display.setCurrent(alert);
    }

    public static void restorePreviousScreen() {
        if (previous != null) {
            display.setCurrent(previous);
        }
    }

    private static void setScreen(final Displayable dis) {
        // This is the only place previous is assigned.
        previous = display.getCurrent();
        display.setCurrent(dis);
    }

    public final void run() {
        try {
            synchronized (this) {
                logger.debug("DradeFen", "Starting Ring-Writer 1.1.3");
                // Run only once: state 0 moves to 1, and any other state returns at once.
                switch (state) {
                    case 0:
                        state = 1;
                        app = this;
                        display = Display.getDisplay(this);
                        debug = new DebugScreen("Debug", display);
                        break;
                    default:
                        logger.debug("DradeFen", "Startup canceled, app already started");
                        return;
                }
            }
            // The splash is shown before the loading steps; the later switch to the canvas records
            // it as previous.
            setScreen(new SplashScreen());
            MailConfig emailSettings = null;
            // Each step is skipped once destroyApp has set state to 3, so a cancelled startup
            // stops creating screens; a step already under way still finishes.
            if (state != 3) {
                emailSettings = SettingsManager.loadEmailSettings();
                logger.info("DradeFen", "Email settings loaded");
            }
            if (state != 3) {
                DradeFen.emailSettings = new EmailSettingsForm(emailSettings);
            }

            AppSettings settings = null;
            if (state != 3) {
                settings = SettingsManager.loadAppSettings();
                logger.info("DradeFen", "App settings loaded");
            }
            if (state != 3) {
                settingsForm = new SettingsForm(settings);
            }
            if (state != 3) {
                optionsScreen = new OptionsScreen();
            }
            if (state != 3) {
                canvas = new RingCanvas(false);
            }
            if (state != 3) {
                contactForm = new EditContactForm(canvas);
            }
            if (state != 3) {
                wordInsertBox = new WordInsertBox(canvas);
            }

            // Calling isLoaded forces the InkSymbols static initializer, which reads symbols.txt,
            // to run during startup.
            if (InkSymbols.isLoaded()) {
                logger.info("DradeFen", "Symbols loaded");
            }

            synchronized (this) {
                // If destroyApp came during loading, shutdown happens here. Otherwise the canvas
                // is shown and state becomes 2, after which destroyApp shuts down directly.
                if (state != 1) {
                    shutdown();
                    return;
                }
                logger.debug("DradeFen", "App started");
                showMessageScreen();
                state = 2;
            }


            // Dictionary and contacts load outside the lock, after the canvas is already on
            // screen.
            DictionaryManager.getInstance().getDictionary();

            ContactDirectory.getInstance().load();
        } catch (Throwable e) {
            logger.logError("DradeFen", "Exception while starting app", e);
            synchronized (this) {
                // Any startup failure marks state 3, so a later destroyApp shuts down directly.
                // The log is shown only if debug was created before the failure.
                state = 3;
            }
            showDebugLog();
        }

    }

    public static void sendMessage(final String number, final String message) {
        logger.info("DradeFen", "Going to send the message " + message + " to " + number);
        // Each message is sent on its own new thread, so the caller is not blocked.
        Thread smsSender = new Thread(new SmsSender(number, message));
        smsSender.start();
    }

    public static void sendEmail(final String recipientAddress,
            final String subject,
            final String message) {
        // Passes the config held by the email settings form; if it is null, EmailSender opens the
        // settings screen instead of sending.
        EmailSender email = new EmailSender(recipientAddress,
                subject,
                message,
                emailSettings.settings);
        email.start();
        logger.info("DradeFen", "EMailSender started");
    }

    public static void callNumber(final String number) {
        logger.info("DradeFen", "Going to call " + number);
        try {
            // If platformRequest throws ConnectionNotFoundException for the tel: URL, the failure
            // is logged and shown as an error alert.
            app.platformRequest("tel:" + number);
        } catch (ConnectionNotFoundException ex) {
            logger.logError("DradeFen", "Cannot call " + number, ex);
            showAlert("Voice Call Error",
                    "Cannot call " + number,
                    AlertType.ERROR);
        }
    }
}

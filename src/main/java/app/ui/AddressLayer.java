/*
 * Fills an editor canvas with a read-only contact card for one Recipient and turns pen-stroke taps
 * on that card into actions on a RingCanvas. showRecipient rebuilds the text model from scratch.
 * It raises the enabled flag only while it builds the card, because addStyledText ignores text
 * while the flag is false, so nothing else can add to the card between rebuilds. applyStrokes
 * recognizes "<>" strokes, finds the item under the stroke's bounds and switches on that item's
 * indent; a second such stroke opens the contact form instead. deleteRecipient and openRecipient
 * act on the recipient field last set by showRecipient.
 */
package app.ui;

import com.dradefen.DradeFen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Shows one recipient as styled lines: name, then SMS, voice and email entries, each with an
 * optional icon. Stroke taps on these lines are turned into calls on the canvas. Each line's indent
 * doubles as its command id: odd ids (1, 3, 5, 7) mark the name and single entries, even ids (2,
 * 4, 6) mark labels and icons.
 */
public final class AddressLayer extends EditorCanvas
{
    private static final Logger logger = LoggerFactory.getLogger();

    /**
     * Icon items placed before the name, SMS, voice and email lines; each stays null if its image
     * fails to load, and showRecipient then draws that line without an icon.
     */
    private ImageItem nameIcon;
    private ImageItem smsIcon;
    private ImageItem voiceIcon;
    private ImageItem emailIcon;
    /**
     * Recipient last passed to showRecipient, possibly null; tap handling, deleteRecipient and
     * openRecipient all read it.
     */
    public Recipient recipient;
    /**
     * Receives the single-tap actions: sending SMS, calling and emailing, either to the tapped
     * entry or to the selected one.
     */
    private RingCanvas canvas;

    public AddressLayer(int width, int height,
            RingCanvas canvas) throws IOException
    {
        super(width, height);

        // Disabled from the start so that text appended from outside is ignored; only
        // showRecipient enables it, and only while it builds the card.
        this.enabled = false;
        this.setCursorVisible(false);

        this.canvas = canvas;

        // Each icon is loaded in its own try block, so one missing image only leaves that icon
        // null and the other icons still load.
        try
        {
            this.nameIcon = new ImageItem(Image.createImage("/name.png"));
        }
        catch (IOException e)
        {
            logger.logError("AddressLayer",
                    "Cannot load name icon", e);
        }

        try
        {
            this.smsIcon = new ImageItem(Image.createImage("/sms.png"));
            // The icon gets the same id as the SMS label (2), so tapping the icon acts like
            // tapping the label.
            this.smsIcon.indent = 2;
        }
        catch (IOException e)
        {
            logger.logError("AddressLayer",
                    "Cannot load sms icon", e);
        }

        try
        {
            this.voiceIcon = new ImageItem(Image.createImage("/voice.png"));
            // Ids 4 and 6 match the Voice and Email labels, so these icons also trigger
            // callSelected and emailSelected.
            this.voiceIcon.indent = 4;
        }
        catch (IOException e)
        {
            logger.logError("AddressLayer",
                    "Cannot load voice icon", e);
        }

        try
        {
            this.emailIcon = new ImageItem(Image.createImage("/email.png"));
            this.emailIcon.indent = 6;
        }
        catch (IOException e)
        {
            logger.logError("AddressLayer",
                    "Cannot load email icon", e);
        }

        // Builds the initial card, so the layer has content before any contact is chosen.
        this.showRecipient(new Recipient());
    }

    /**
     * A null recipient or one without a display name shows "Please select!" instead of contact details.
     */
    public final void showRecipient(Recipient recipient)
    {
        // Stored first so that later taps, deletes and opens act on this recipient, even when it
        // is null.
        this.recipient = recipient;
        
        // addStyledText drops text while enabled is false, so the flag must be raised before the
        // first append and is lowered again at the end.
        this.enabled = true;

        this.clear();
        // A header line in style 21 followed by a blank line; these lines and the "Name: " label
        // carry id 0, which no tap case handles.
        this.appendTextAndRefresh(" Recipient ", 21, false);
        this.appendTextAndRefresh("\n", 21, false);
        this.appendTextAndRefresh("\n", 21, false);

        if (this.nameIcon != null)
        {
            this.insertItem(this.nameIcon, false);
        }

        this.appendTextAndRefresh("Name: ", 1, false);
        if (recipient != null && recipient.getDisplayName() != null)
        {
            // The display name gets id 7, which only the double-tap branch of applyStrokes
            // handles.
            this.addStyledText(recipient.getDisplayName(), 0, false, 7);
            this.appendTextAndRefresh("\n", 0, false);

            String[] smses = recipient.smsPhones;
            String[] voices = recipient.phones;

            // SMS numbers are put in front of the voice numbers, e.g. SMS {A} and voice {B, C}
            // give the voice list {A, B, C}. phoneIndex therefore counts over the merged list.
            if (smses != null && smses.length > 0)
            {
                // the voice list also offers the SMS numbers, listed first
                if (voices != null && voices.length != 0)
                {
                    String[] tmp = new String[voices.length + smses.length];
                    System.arraycopy(smses, 0, tmp, 0, tmp.length - voices.length);
                    System.arraycopy(voices, 0, tmp, smses.length, tmp.length - smses.length);
                    voices = tmp;
                }
                else
                {
                    voices = smses;
                }

                if (this.smsIcon != null)
                {
                    this.insertItem(this.smsIcon, false);
                }

                this.addStyledText("SMS: ", 1, false, 2);

                // Entries are separated by commas with id 0. The entry at smsPhoneIndex uses style
                // 0 and the rest use style 2; for example, with smsPhoneIndex 1 and numbers {A, B,
                // C} only B is drawn in style 0. An index outside the array leaves every entry in
                // style 2.
                for (int i = 0; i < smses.length; i++)
                {
                    if (i > 0)
                    {
                        this.appendTextAndRefresh(",", 0, false);
                    }

                    if (i == recipient.smsPhoneIndex)
                    {
                        this.addStyledText(smses[i], 0, false, 1);
                    }
                    else
                    {
                        this.addStyledText(smses[i], 2, false, 1);
                    }
                }

                this.appendTextAndRefresh("\n", 0, false);
            }

            // Also reached when the contact has only SMS numbers, since voices then holds the SMS
            // array itself.
            if (voices != null && voices.length > 0)
            {
                if (this.voiceIcon != null)
                {
                    this.insertItem(this.voiceIcon, false);
                }

                this.addStyledText("Voice: ", 1, false, 4);

                for (int i = 0; i < voices.length; i++)
                {
                    if (i > 0)
                    {
                        this.appendTextAndRefresh(",", 0, false);
                    }

                    if (i == recipient.phoneIndex)
                    {
                        this.addStyledText(voices[i], 0, false, 3);
                    }
                    else
                    {
                        this.addStyledText(voices[i], 2, false, 3);
                    }
                }

                this.appendTextAndRefresh("\n", 0, false);
            }

            String[] emails;

            // Emails are not merged with anything; each entry gets id 5, and the entry at
            // emailIndex is drawn in style 0.
            if ((emails = recipient.emails) != null && emails.length > 0)
            {
                if (this.emailIcon != null)
                {
                    this.insertItem(this.emailIcon, false);
                }

                this.addStyledText("Email: ", 1, false, 6);

                for (int i = 0; i < emails.length; i++)
                {
                    if (i > 0)
                    {
                        this.appendTextAndRefresh(",", 0, false);
                    }

                    if (i == recipient.emailIndex)
                    {
                        this.addStyledText(emails[i], 0, false, 5);
                    }
                    else
                    {
                        this.addStyledText(emails[i], 2, false, 5);
                    }
                }

                this.appendTextAndRefresh("\n", 0, false);
            }
        }
        else
        {
            // Shown when the recipient is null or has no display name; no other entries follow on
            // the card.
            this.appendTextAndRefresh("Please select!", 0, false);
        }

        // A single refresh after all the appends, since every append above passes refresh as
        // false.
        this.refresh();

        // Closes the model again, so outside calls to appendTextAndRefresh have no effect until
        // the next rebuild.
        this.enabled = false;
    }

    /**
     * Adds text with id 0, which no tap case handles; like every append, it is ignored unless
     * showRecipient has enabled the layer.
     */
    public final void appendTextAndRefresh(String text, int style,
            boolean refresh)
    {
        this.addStyledText(text, style, refresh, 0);
    }

    /**
     * Appends one TextLine whose indent field carries commandId. The model's pending edit is
     * committed before each append, so the new line follows it.
     */
    private void addStyledText(String text, int style,
            boolean refresh, int commandId)
    {
        if (!this.enabled || text == null)
        {
            return;
        }

        this.model.commitEdit();

        TextLine line = new TextLine(text, style);
        line.indent = commandId;

        this.model.append(line);

        if (refresh)
        {
            this.refresh();
        }
    }

    public final void applyStrokes(Stroke[] strokes)
    {
        if (strokes == null || strokes.length == 0)
        {
            return;
        }

        // Only the first stroke decides whether this is a tap; a first stroke not recognized as
        // "<>" ends the method.
        StrokeAnalyzer analyzer = new StrokeAnalyzer(strokes[0].points);

        if (!"<>".equals(analyzer.recognize()))
        {
            return;
        }

        Vector list = this.model.items;

        Point[] bb = analyzer.getBounds();

        // Shifts both corners of the bounds by the layer position, so findItemAt receives
        // coordinates relative to the layer.
        bb[0].setPosition(bb[0].posX - this.getX(), bb[0].posY - this.getY());
        bb[1].setPosition(bb[1].posX - this.getX(), bb[1].posY - this.getY());

        // Values outside 0..size-1 mean no item was hit; both tap branches below check this range
        // before reading the item.
        int tapPosition = this.findItemAt(list, bb);

        logger.info("AddressLayer", new StringBuffer("tap position is ").
                append(tapPosition).toString());

        // A second "<>" stroke is a double tap. On the name or an entry (odd ids) it opens the
        // contact form for the recipient, and anywhere else it opens it with null.
        if (strokes.length > 1)
        {
            analyzer = new StrokeAnalyzer(strokes[1].points);

            if ("<>".equals(analyzer.recognize()))
            {
                if (tapPosition >= 0 && tapPosition < list.size())
                {
                    Element element = (Element) list.elementAt(tapPosition);

                    logger.info("AddressLayer", new StringBuffer("Tap CommandID is ").append(
                            element.getIndent()).toString());

                    // For example, a double tap on an email entry (id 5) opens the form with
                    // this.recipient, while a double tap on the Email label or its icon (id 6)
                    // falls through to the call with null.
                    switch (element.getIndent())
                    {
                        case 1:
                        case 3:
                        case 5:
                        case 7:

                            DradeFen.showContactForm(this.recipient);

                            return;
                    }
                }

                DradeFen.showContactForm(null);

                return;
            }
        }

        // Single tap: even ids act on the selected entry of that kind, and odd ids 1, 3 and 5 act
        // on the tapped entry's own text; ids 0 and 7 do nothing.
        if (tapPosition >= 0 && tapPosition < list.size())
        {
            Element element = (Element) list.elementAt(tapPosition);

            logger.info("AddressLayer", new StringBuffer("Tap CommandID is ").append(
                    element.getIndent()).toString());

            switch (element.getIndent())
            {
                case 2:

                    this.canvas.sendSmsToSelected();

                    return;

                case 1:

                    // Ids 1, 3 and 5 are set in this class only by addStyledText, which creates
                    // TextLine items, so the casts match.
                    this.canvas.sendSms(((TextLine) element).text);

                    return;

                case 4:

                    this.canvas.callSelected();

                    return;

                case 3:

                    this.canvas.callNumber(((TextLine) element).text);

                    return;

                case 6:

                    this.canvas.emailSelected();

                    return;

                case 5:

                    this.canvas.sendEmail(((TextLine) element).text);

                    return;
            }
        }
    }

    /**
     * Does nothing when no named recipient is shown. The phone's contacts are opened read-only, so
     * the contact leaves the address page only.
     */
    public final void deleteRecipient()
    {
        if (this.recipient == null || this.recipient.getDisplayName() == null)
        {
            return;
        }

        try
        {
            // The shown recipient is kept before showRecipient replaces it, so the alert can still
            // name it.
            Recipient deleted = this.recipient;
            this.showRecipient(new Recipient());

            DradeFen.showAlert("Contact Removed",
                    new StringBuffer(String.valueOf(deleted.getDisplayName())).append(" has been removed from the address page!").toString(),
                    AlertType.INFO);
        }
        catch (Exception e)
        {
            // Any exception from rebuilding the card or showing the first alert lands here and is
            // reported as a removal error.
            DradeFen.showAlert("Delete contact error", "Contact couldn't be removed from database!",
                    AlertType.ERROR);

            logger.logError("AddressLayer", "contact couldn't be removed", e);
        }
    }

    public final void openRecipient()
    {
        // Passes the field as it is: after construction or deletion it is an empty Recipient, and
        // after showRecipient(null) it is null.
        DradeFen.showContactForm(this.recipient);
    }
}

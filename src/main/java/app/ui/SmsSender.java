package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
    private static final Logger logger = LoggerFactory.getLogger();
    private String number;
    private String message;

    public SmsSender(String number, String message)
    {
        this.number = number;
        this.message = message;
    }

    public final void run()
    {
        String address = new StringBuffer("sms://").append(this.number).toString();

        MessageConnection smsconn = null;

        try
        {
            smsconn = (MessageConnection) Connector.open(address);
        }
        catch (Exception e)
        {
            logger.logError("SMSSender", "Cannot create connection", e);

            DradeFen.showAlert("SMS Connection Error",
                    "SMS message couldn't be sent!",
                    AlertType.ERROR);
        }

        // An open failure has already been logged and alerted, so the method just stops.
        if (smsconn == null)
        {
            return;
        }

        try
        {
            TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);

            txtmessage.setAddress(address);
            txtmessage.setPayloadText(this.message);

            smsconn.send(txtmessage);

            DradeFen.showAlert("SMS",
                    "SMS message has been sent!",
                    AlertType.INFO);
        }
        catch (Exception e)
        {
            logger.logError("SMSSender", "Cannot send SMS message!", e);

            DradeFen.showAlert("Sending SMS Error",
                    "Cannot send SMS message!",
                    AlertType.ERROR);
        }
        finally
        {
            if (smsconn != null)
            {
                try
                {
                    smsconn.close();
                }
                catch (Exception ex)
                {
                    logger.logError("SMSSender", "Cannot close sms connection", ex);
                }
            }
        }
    }
}

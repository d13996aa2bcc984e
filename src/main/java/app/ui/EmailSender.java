/*
 * Sends one email on its own thread. run puts the configured sender address, the recipient, the
 * subject and the body into a MailMessage. It then connects an SmtpClient in a way chosen by the
 * config's auth and default-port flags, sends the message, and reports the outcome through
 * DradeFen alerts. Without a config it opens the email settings screen with an error alert and
 * sends nothing.
 */
package app.ui;

import com.dradefen.DradeFen;

import javax.microedition.lcdui.AlertType;

public final class EmailSender extends Thread
{

    private final static Logger logger = LoggerFactory.getLogger();
    private String recipient;
    private String subject;
    private String body;
    private MailConfig settings;

    public EmailSender(final String recipient,
            final String subject,
            final String body,
            final MailConfig settings)
    {
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
        this.settings = settings;
    }

    public final void run()
    {

        if (this.settings == null)
        {
            logger.logErrorMessage("EMailSender", "Email settings aren't defined!");
            DradeFen.showEmailScreen();
            DradeFen.showAlert("Sending Email Error", "Please update your email settings before!", AlertType.ERROR);
            return;
        }
        logger.info("EMailSender", "packaging message started ..");
        final MailMessage mailMessage = new MailMessage(this.settings.emailAddress,
                this.recipient,
                this.subject);
        logger.info("EMailSender", "adding message body ..");
        mailMessage.addBody(this.body);
        logger.info("EMailSender", "email message packaged");

        // Created before the try so the finally block can disconnect it on both success and
        // failure.
        final SmtpClient client = new SmtpClient(null);
        logger.info("EMailSender", "SMTP Client created");
        // There are three cases: auth with an explicit port, the default port with or without
        // auth, and an explicit port without auth. The default-port auth case passes 0 as the
        // port, while the plain default case calls connect with the server alone.
        try
        {
            // The port is parsed with parseInt. A non-numeric value throws
            // NumberFormatException, which the catch below reports as a send failure.
            if (this.settings.useAuth && !this.settings.useDefaultPort)
            {
                client.connectWithAuth(settings.server,
                        Integer.parseInt(this.settings.port),
                        false, settings.username, settings.password);
            }
            else if (this.settings.useDefaultPort)
            {
                if (this.settings.useAuth)
                {
                    client.connectWithAuth(settings.server,
                            0,
                            false, settings.username, settings.password);
                }
                else
                {
                    client.connect(settings.server);
                }
            }
            else
            {
                // An explicit port without auth still goes through connectWithAuth, with null
                // username and password; the third argument is false in every branch.
                client.connectWithAuth(settings.server,
                        Integer.parseInt(this.settings.port),
                        false, null, null);
            }

            logger.info("EMailSender", "SMTP Client connected");
            // The success alert comes after sendMessage, so it appears only if sending did not
            // throw.
            client.sendMessage(mailMessage);
            DradeFen.showAlert("Email Sent", "Email has been successfully sent!", AlertType.INFO);
            logger.info("EMailSender", "SMTP Client successfuly sent message");
        }
        catch (Exception e)
        {
            // Any failure, including port parsing, connecting or sending, ends here with one error
            // alert; nothing is retried.
            logger.logError("EMailSender", "Cannot send Email message!", e);
            DradeFen.showAlert("Sending Email Error", "Cannot send Email message!", AlertType.ERROR);
        }
        finally
        {
            try
            {
                // A failure here is only logged, so it never replaces the alert already shown.
                client.disconnect();
                logger.info("EMailSender", "SMTP Client closed");
            }
            catch (Exception e)
            {
                logger.logError("EMailSender", "Cannot close sms connection", e);
            }
        }
    }
}

package app.ui;

public final class MailConfig
{
	/**
	 * Every field starts unset except useAuth and useStartTls, which default to true. The email
	 * settings form, SettingsManager and EmailSender all keep the form's values here as: host the
	 * email address, user the SMTP server, password the port, fromAddress the username,
	 * replyAddress the password, useStartTls "Use default SMTP port" and useAuth "Mailserver
	 * requires authentication".
	 */
	public String host = null;
	public String user = null;
	public String password = null;
	public boolean useAuth = true;
	public String fromAddress = null;
	public String replyAddress = null;
	public boolean useStartTls = true;

	public MailConfig()
	{
	}
}

package app.ui;

public final class MailConfig
{
	/**
	 * Every field starts unset except useAuth and useDefaultPort, which default to true.
	 * useDefaultPort is "Use default SMTP port" and useAuth "Mailserver requires authentication".
	 */
	public String emailAddress = null;
	public String server = null;
	public String port = null;
	public boolean useAuth = true;
	public String username = null;
	public String password = null;
	public boolean useDefaultPort = true;

	public MailConfig()
	{
	}
}

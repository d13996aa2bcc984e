package app.ui;

public final class MailConfig
{
	/**
	 * Every field starts unset except useAuth and useStartTls, which default to true.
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

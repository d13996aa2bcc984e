package app.ui;

/**
 * Hands out the one Logger, so the debug screen shows the errors of every class.
 */
public final class LoggerFactory
{
    private static final Logger logger = new Logger();

    public static Logger getLogger()
    {
        return logger;
    }
}

/*
 * Gathers entries in one synchronized in-memory buffer, which getText returns whole. Each entry
 * reads "level in tag: message", with "-" and the exception text when there is one, plus a
 * newline. In this class warn, debug and info do nothing, so only the log and error methods add
 * text.
 */
package app.ui;

public class Logger
{

    private StringBuffer buffer = new StringBuffer();
   
    public final synchronized void log(final String tag, final String level, final String message)
    {
        log(tag, level, message, null);
    }

    public final synchronized void log(final String tag, final String level, final String message, Throwable exception)
    {
        buffer.append(level);
        buffer.append(" in ");
        buffer.append(tag);       
        buffer.append(": ");
        buffer.append(message);
        if (exception != null)
        {
            buffer.append("-");
            buffer.append(exception.toString());
        }
        buffer.append("\n");
        // Keep the log short: drop older text after the first 48 chars, leaving the last 2048
        if (buffer.length() > 4096)
        {
            int firstLine = 48;
            // At length 5000 this deletes characters 48 to 2951 (2904 of them), which keeps the
            // first 48 and the last 2048; the marker is then inserted at 48.
            buffer.delete(firstLine, firstLine + (buffer.length() - firstLine) - 2048);
            buffer.insert(firstLine, "<Logger removed this part of messages>");
        }
    }

    public final void logErrorMessage(String tag, String message)
    {
        log(tag, "Error", message);
    }

    public final void logError(String tag, String message, Throwable exception)
    {
        log(tag, "Error", message, exception);
    }

    public void warn(String tag, String message, Throwable exception)
    {
    }

    public void debug(String tag, String message)
    {
    }

    public void info(String tag, String message)
    {
    }

   public final synchronized String getText()
   {
      return buffer.toString();
   }

}

/*
 * Adds line-based text exchange on top of an abstract byte connection whose transport subclasses
 * supply; create always returns a SocketConnection. A line is sent as its bytes followed by CR LF.
 * readLine pulls one byte at a time into a 128-byte buffer and copies each full chunk into a
 * growing stream until an LF arrives.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class TextConnection
{
    private static final Logger logger = LoggerFactory.getLogger();
    private static final byte[] lineEnd = new byte[]
    { 0x0d, 0x0a };
    /**
     * Scratch space for readLine; position is the next free slot and restarts at 0 for each chunk.
     */
    private byte[] buffer = new byte[128];
    private int position;

    public abstract void connect(String hostname, int port, boolean tlsFlag)
            throws IOException;

    public abstract void close() throws IOException;

    public abstract void write(byte[] buff, int start, int length)
            throws IOException;

    public abstract int read(byte[] buff, int start, int length)
            throws IOException;

    public abstract boolean isOpen();

    public static TextConnection create()
    {
        return new SocketConnection();
    }

    public final void sendLine(String value) throws IOException
    {
        this.sendEncoded(value, null);
    }

    public final void sendEncoded(String value, String encoding) throws IOException
    {
        logger.info("Connection", new StringBuffer("Sending : ").append(value).toString());

        byte[] buff = null;

        // A null encoding uses the platform default charset.
        if (encoding == null)
        {
            buff = value.getBytes();
        }
        else
        {
            buff = value.getBytes(encoding);
        }

        // An empty value still ends a line, so it is sent as just CR LF.
        if (value.length() == 0)
        {
            logger.info("Connection", "[SEND]");

            this.write(lineEnd, 0, 2);
            return;
        }

        this.write(buff, 0, buff.length);
        this.write(lineEnd, 0, 2);
    }

    public final String readLine() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean done = false;

        while (!done)
        {
            this.position = 0;

            while (true)
            {
                // Reads into the slot at position, and a byte is kept only when position advances,
                // so a skipped CR is overwritten by the next byte.
                int len = this.read(buffer, this.position, 1);

                // -1 means end of stream: the connection is closed, and the partial line is
                // dropped when the exception is thrown.
                if (len == -1)
                {
                    try
                    {
                        this.close();
                    }
                    catch (IOException e)
                    {
                        // nop
                    }

                    throw new IOException("Connection closed");
                }
                else if (len == 0)
                {
                    // When zero bytes are read, the thread yields and tries again, so readLine
                    // waits until data or end of stream arrives.
                    try
                    {
                        Thread.yield();
                    }
                    catch (Exception ex)
                    {
                        // nop
                    }
                }
                else if (buffer[this.position] == 0x0D)
                {
                    // carriage returns are skipped
                }
                else if (buffer[this.position] == 0x0A)
                {
                    done = true;
                    break;
                }
                else
                {
                    this.position++;
                }

                // A full buffer ends the chunk without ending the line, e.g. a 300-byte line is
                // collected as chunks of 128, 128 and 44 bytes.
                if (this.position == buffer.length)
                {
                    break;
                }
            }

            bytes.write(buffer, 0, this.position);
        }

        // The whole line is decoded at once with the platform default charset, so a character
        // split across two chunks stays whole.
        String line = new String(bytes.toByteArray());

        logger.info("Connection", new StringBuffer("[RECV] ").append(line).toString());

        return line;
    }
}

package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SocketConnection extends TextConnection
{

    private final static Logger logger = LoggerFactory.getLogger();
    private StreamConnection socket;
    private InputStream in;
    private OutputStream out;

    public SocketConnection()
    {
    }

    @Override
    public final void connect(final String host, final int port, final boolean secure)
            throws IOException
    {
        String proto = "socket";
        if (secure)
        {
            proto = "ssocket";
        }
        String url = proto + "://" + host + ":" + port;
        this.socket = (StreamConnection) Connector.open(url,
                Connector.READ_WRITE,
                true);
        logger.info("ConnectionImpl", "Socket for " + url + " opened");
        this.in = socket.openInputStream();
        this.out = socket.openOutputStream();
    }

    @Override
    public final void close() throws IOException
    {
        // Clearing socket below makes a second close do nothing.
        if (this.socket != null)
        {
            // The connection stays open until the streams opened on it are closed too.
            this.in.close();
            this.out.close();
            this.socket.close();
            this.socket = null;
        }
    }

    @Override
    public final int read(final byte[] buffer, final int off, final int length) throws IOException
    {
        // Returns the number of bytes read, or -1 at end of stream, as InputStream.read does.
        return this.in.read(buffer, off, length);
    }

    @Override
    public final void write(final byte[] buffer, final int off, final int length) throws IOException
    {
        out.write(buffer, off, length);
        // Flushed on every call, so the bytes are pushed out before write returns.
        out.flush();
    }

    @Override
    public final boolean isOpen()
    {
        if (this.socket != null)
        {
            return true;
        }
        return false;
    }
}

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Closes an HTTP connection, its output and its input, in that order, on its own thread; callers
 * set the three fields before start().
 */
final class StreamCloser extends Thread {
    HttpConnection connection;
    OutputStream output;
    InputStream input;

    @Override
    public final void run() {
        GameScreen.closeConnection(connection);
        GameScreen.closeOutput(output);
        GameScreen.closeInput(input);
    }
}

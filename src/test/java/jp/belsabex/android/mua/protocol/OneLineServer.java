package jp.belsabex.android.mua.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A server on localhost that answers its first connection with one line and closes it (a refusing mail server). */
public final class OneLineServer {

    private OneLineServer() {
    }

    /** The listening socket (close it after the test); its first connection gets the line. */
    public static ServerSocket answering(final String line) throws IOException {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    socket.getOutputStream().write(line.getBytes());
                    socket.close();
                } catch (IOException e) {
                }
            }
        }.start();
        return server;
    }
}

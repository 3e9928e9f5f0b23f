package moca.protocol.net;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection on which objects are written with Java serialization.
 */
public class TCPConnection {

    /**
     * The connected socket, or null if no connection is open.
     */
    private Socket socket = null;

    /**
     * The stream the objects are written on.
     */
    private ObjectOutputStream output = null;

    /**
     * Opens a connection to the given address.
     * @param address The address to connect to.
     * @throws IOException if the connection can not be opened.
     */
    public void open (InetSocketAddress address) throws IOException {
        socket = new Socket(address.getAddress(), address.getPort());
        output = new ObjectOutputStream(socket.getOutputStream());
    }

    /**
     * Writes an object on the open connection.
     * @param data The object to be written.
     * @throws IOException if the object can not be written.
     */
    public void send (Object data) throws IOException {
        output.writeObject(data);
        output.flush();
    }

    /**
     * Closes the connection, if one is open.
     * @throws IOException if the socket can not be closed.
     */
    public void close () throws IOException {
        if (socket != null)
            socket.close();
        socket = null;
    }
}

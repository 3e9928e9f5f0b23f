package moca.protocol.net.async.tcp;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import moca.protocol.net.async.DataListener;
import moca.protocol.net.async.ReceivedData;
import moca.util.eci.ECIConstants;

import org.apache.log4j.Category;

/**
 * A TCP server that accepts connections in its own Thread and hands every
 * object written on a connection to its <tt>DataListener</tt> objects;
 * a connection ends at the first object <tt>ECIConstants.SERIAL_FILTER</tt> refuses.
 */
public class AsyncTCPServer implements Runnable {

    /** The logging category of this class. */
    static Category logger = Category.getInstance(AsyncTCPServer.class.getName());

    /**
     * The socket bound to the local address.
     */
    private ServerSocket serverSocket = null;

    /**
     * The Thread that receives on the socket.
     */
    private Thread thread = new Thread(this);

    /**
     * The listeners notified of the received objects.
     */
    private Vector listeners = new Vector();

    /**
     * Binds the server to the local address and starts accepting connections.
     * @param localAddress The local address to be bound.
     * @throws IOException if the address can not be bound.
     */
    public AsyncTCPServer (InetSocketAddress localAddress) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(localAddress);
        thread.start();
    }

    /**
     * Registers a listener of the received objects.
     * @param listener The listener to be notified.
     */
    public void addListener (DataListener listener) {
        listeners.add(listener);
    }

    /**
     * Accepts connections until the server is closed, reading each one in a Thread of its own.
     */
    public void run () {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread() {
                    public void run () {
                        readObjects(socket);
                    }
                }.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed())
                    logger.warn("Error accepting a TCP connection.", e);
            }
        }
    }

    /**
     * Hands every object read on a connection to the listeners until the connection ends.
     * @param socket The accepted connection.
     */
    private void readObjects (Socket socket) {
        InetSocketAddress address = (InetSocketAddress) socket.getRemoteSocketAddress();
        try {
            ObjectInputStream input = new ObjectInputStream(socket.getInputStream());
            input.setObjectInputFilter(ECIConstants.SERIAL_FILTER);
            while (true) {
                ReceivedData receivedData = new ReceivedData(input.readObject(), true, address);
                for (int i = 0; i < listeners.size(); i++)
                    ((DataListener) listeners.get(i)).onReceiveData(receivedData);
            }
        } catch (EOFException e) {
            // the peer has closed the connection
        } catch (Exception e) {
            logger.warn(new StringBuffer("Error reading a TCP connection from ").append(address).toString(), e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                logger.warn("Error closing a TCP connection.", e);
            }
        }
    }

    /**
     * Closes the server and waits for its Thread to end, so that its port is free again.
     * @throws IOException if the socket can not be closed.
     */
    public void freeResources () throws IOException {
        serverSocket.close();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

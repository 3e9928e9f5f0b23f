package moca.protocol.net.async.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Vector;

import moca.protocol.net.async.DataListener;
import moca.protocol.net.async.ReceivedData;

import org.apache.log4j.Category;

/**
 * A UDP server that receives datagrams in its own Thread and hands the bytes
 * of each one to its <tt>DataListener</tt> objects.
 */
public class AsyncUDPServer implements Runnable {

    /** The logging category of this class. */
    static Category logger = Category.getInstance(AsyncUDPServer.class.getName());

    /**
     * The socket bound to the local address.
     */
    private DatagramSocket socket = null;

    /**
     * The size of the buffer a datagram is received in.
     */
    private int bufferSize = 0;

    /**
     * The Thread that receives on the socket.
     */
    private Thread thread = new Thread(this);

    /**
     * The listeners notified of the received datagrams.
     */
    private Vector listeners = new Vector();

    /**
     * Binds the server to the local address and starts receiving datagrams.
     * @param localAddress The local address to be bound.
     * @param bufferSize The size of the receive buffer.
     * @throws IOException if the address can not be bound.
     */
    public AsyncUDPServer (InetSocketAddress localAddress, int bufferSize) throws IOException {
        this.socket = new DatagramSocket(localAddress);
        this.bufferSize = bufferSize;
        thread.start();
    }

    /**
     * Registers a listener of the received datagrams.
     * @param listener The listener to be notified.
     */
    public void addListener (DataListener listener) {
        listeners.add(listener);
    }

    /**
     * Receives datagrams until the server is closed.
     */
    public void run () {
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(new byte[bufferSize], bufferSize);
                socket.receive(packet);
                ReceivedData receivedData = new ReceivedData(Arrays.copyOf(packet.getData(), packet.getLength()),
                    false, (InetSocketAddress) packet.getSocketAddress());
                for (int i = 0; i < listeners.size(); i++)
                    ((DataListener) listeners.get(i)).onReceiveData(receivedData);
            } catch (Exception e) {
                if (!socket.isClosed())
                    logger.warn("Error receiving a UDP datagram.", e);
            }
        }
    }

    /**
     * Closes the server and waits for its Thread to end, so that its port is free again.
     */
    public void freeResources () {
        socket.close();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package moca.protocol.net.sync.udp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import moca.util.eci.ECIConstants;

/**
 * Sends datagrams from a socket bound to any free local port, and converts
 * objects to and from the bytes of a datagram with Java serialization,
 * reading only what <tt>ECIConstants.SERIAL_FILTER</tt> lets through.
 */
public class UDPDatagram {

    /**
     * The socket the datagrams are sent from.
     */
    private DatagramSocket socket = null;

    /**
     * @throws SocketException if the socket can not be opened.
     */
    public UDPDatagram () throws SocketException {
        socket = new DatagramSocket();
    }

    /**
     * Sends the given bytes in one datagram.
     * @param data The bytes to be sent.
     * @param address The destination address.
     * @throws IOException if the datagram can not be sent.
     */
    public void send (byte[] data, InetSocketAddress address) throws IOException {
        socket.send(new DatagramPacket(data, data.length, address));
    }

    /**
     * Closes the socket.
     */
    public void closeSocket () {
        socket.close();
    }

    /**
     * @param object The object to be converted.
     * @return The serialized bytes of the object.
     * @throws IOException if the object can not be serialized.
     */
    public static byte[] convertObjectToByteArray (Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream output = new ObjectOutputStream(bytes);
        output.writeObject(object);
        output.close();
        return bytes.toByteArray();
    }

    /**
     * @param data The serialized bytes of an object.
     * @return The object read from the bytes.
     * @throws IOException if the bytes can not be read, or hold what the filter refuses.
     * @throws ClassNotFoundException if the class of the object is unknown.
     */
    public static Object convertBytesArrayToObject (byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(data));
        input.setObjectInputFilter(ECIConstants.SERIAL_FILTER);
        return input.readObject();
    }
}

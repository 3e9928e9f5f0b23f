package moca.protocol.net.async;

import java.net.InetSocketAddress;

/**
 * Wraps the data received by an asynchronous server with the protocol
 * and the address of its sender.
 */
public class ReceivedData {

    /**
     * The object read from a TCP connection, or the bytes of a UDP datagram.
     */
    private Object data = null;

    /**
     * Tells whether the data was received by TCP (true) or by UDP (false).
     */
    private boolean receivedByTCP = false;

    /**
     * The address of the sender.
     */
    private InetSocketAddress address = null;

    /**
     * @param data The received data.
     * @param receivedByTCP true if the data came by TCP, false if it came by UDP.
     * @param address The address of the sender.
     */
    public ReceivedData (Object data, boolean receivedByTCP, InetSocketAddress address) {
        this.data = data;
        this.receivedByTCP = receivedByTCP;
        this.address = address;
    }

    /** @see ReceivedData#data */
    public Object getData () {
        return data;
    }

    /** @see ReceivedData#receivedByTCP */
    public boolean receivedByTCP () {
        return receivedByTCP;
    }

    /** @see ReceivedData#address */
    public InetSocketAddress getAddress () {
        return address;
    }
}

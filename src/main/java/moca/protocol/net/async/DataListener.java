package moca.protocol.net.async;

/**
 * Listener notified of the data received by an asynchronous server.
 * @see ReceivedData
 */
public interface DataListener {

    /**
     * Called when data is received.
     * @param receivedData The received data, with the way and the address it came from.
     */
    public void onReceiveData (ReceivedData receivedData);
}

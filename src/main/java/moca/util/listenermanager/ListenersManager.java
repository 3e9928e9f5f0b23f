package moca.util.listenermanager;

import java.util.Vector;

/**
 * Keeps a list of <tt>MessageListener</tt> objects and notifies all of them
 * of the data it receives.
 * @see MessageListener
 */
public class ListenersManager {

    /**
     * The registered listeners.
     */
    private Vector listeners = new Vector();

    /**
     * Registers a listener.
     * @param listener The listener to be notified.
     */
    public void addListener (MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregisters a listener.
     * @param listener The listener to be removed.
     */
    public void removeListener (MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unregisters all listeners.
     */
    public void removeAllListeners () {
        listeners.removeAllElements();
    }

    /**
     * Notifies every registered listener of the given data.
     * @param data The data to be handed to the listeners.
     */
    public void fireDataReceived (Object data) {
        Object[] currentListeners = listeners.toArray();
        for (int i = 0; i < currentListeners.length; i++)
            ((MessageListener) currentListeners[i]).onReceiveData(data);
    }
}

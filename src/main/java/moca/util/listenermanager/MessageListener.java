package moca.util.listenermanager;

/**
 * Listener notified of the data fired by a <tt>ListenersManager</tt>.
 * @see ListenersManager
 */
public interface MessageListener {

    /**
     * Called when data is fired.
     * @param data The fired data.
     */
    public void onReceiveData (Object data);
}

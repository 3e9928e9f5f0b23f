package moca.protocol.eci.server;

import java.net.InetSocketAddress;
import java.util.Vector;

/**
 * This class represents a Subscribed Client objects. It provides functionality
 * to store, retrieve and obtain information referent to the client.
 * 
 *
 */
public class SubscribedClient {

	/**
	 * The identification string for the client of the Subscribed Client
	 * Server. It looks like a IP address concatenated with its Port. For
	 * example, if the client IP address is 203.0.113.10 and the Port is 45622,
	 * the String clientId will be: 203.0.113.1045622
	 *
     * @uml.property  name="clientId"
     */
    private String clientId = null;

	/**
     * The ip address of the client stored in a
	 * InetSocketAddress object.
     *
     * @uml.property  name="clientAddress"
     * @uml.associationEnd  
	 */
    private InetSocketAddress clientAddress = null;

	/**
     * The time, in milisecons, when the last confirmation for the
	 * client was received by the Subscribed Client server.
     *
     * @uml.property  name="lastConfirmationTime"
	 */
    private long lastConfirmationTime = 0;


	/**
     * The clientSubscriptionsList is a list of subscriptions 
     * requested by the client.
     */
    private Vector clientSubscriptionsList = null;


    
   /**
	 * This constructor initializes a Subscribed Client object with the specified
	 * information.
	 * @param clientIpAddress The client's IP address in String format.
	 * @param clientPort The client's port in String format.
	 */

	public SubscribedClient(String clientIpAddress, String clientPort) {

		this.clientId = new StringBuffer (String.valueOf(clientIpAddress)).append(clientPort).toString();
		this.clientAddress = new InetSocketAddress(clientIpAddress,Integer.parseInt(clientPort));
		this.lastConfirmationTime = System.currentTimeMillis();
		this.clientSubscriptionsList = new Vector();

	}

	/**
	 * This method adds a new subscription request to the list of subscriptions stored in the server.
     * Prior to adding the object, the list is checked to verify that the subscription has not been
     * previously registered.
     * 
	 * @param newClientSubscription The new subscription to be added to the subscriber's list of events.
     * @return  true The new subscription has been properly added to the events list
	 */
    public boolean addClientSubscription (ClientSubscription newClientSubscription) {
        
        if ( newClientSubscription == null ){
          return false; 
        }
        
        if ( clientSubscriptionsList == null ){
          clientSubscriptionsList = new Vector ();           
        }
                
        if ( !clientSubscriptionsList.contains(newClientSubscription) ){
          clientSubscriptionsList.add(newClientSubscription);
          return true; 
        }else{
         return false; 
        }
    }
	
	/**
	 * This method removes a subscription request to the list of subscriptions stored in the subscriber.
	 * Prior to removing the subscription the Subscribed client determines whether the object
     * to be removed is previously registered in the subscriber client's list or not.
    * @param clientSubscription  The object to me removed from the list of subscriptions.
    * @return true The subscription has been removed successfully.
	 */
    public boolean removeClientSubscription (ClientSubscription clientSubscription) {
    
    		if (clientSubscription == null)
			return false;
    
    		if (clientSubscriptionsList != null){
    			if (clientSubscriptionsList.contains(clientSubscription)){
    				clientSubscriptionsList.remove(clientSubscription);
    				return true;
    			} else 
    				return false;
    		} else 
    			return false;
    }

	/**
	 * This method returns if the subscriber client has subscriptions. If the subscriber client
	 * has subscriptions, the method return true, otherwise it return false.
    * @return  true if the subscriber client has subscriptions, false otherwise.
	 */
    public boolean hasClientSubscriptions () {

        if (clientSubscriptionsList == null) 
            return false;
		else if (clientSubscriptionsList.isEmpty()) 
			return false;
		else
			return true;
    }

    /**
     * Returns the clientId.
     * @return  String
     * @uml.property  name="clientId"
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Sets the clientId.
     * @param clientId The clientId to set
     * @uml.property  name="clientId"
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns the clientAddress.
     * @return  InetSocketAddress
     * @uml.property  name="clientAddress"
     */
    public InetSocketAddress getClientAddress() {
        return clientAddress;
    }

    /**
     * Sets the clientAddress.
     * @param clientAddress The clientAddress to set
     * @uml.property  name="clientAddress"
     */
    public void setClientAddress(InetSocketAddress clientAddress) {
    		this.clientAddress = clientAddress;
    }

    /**
     * Returns the lastConfirmationTime.
     * @return  long
     * @uml.property  name="lastConfirmationTime"
     */
    public long getLastConfirmationTime() {
        return lastConfirmationTime;
    }

    /**
     * Sets the lastConfirmationTime.
     * @param lastConfirmation The lastConfirmationTime to set
     * @uml.property  name="lastConfirmationTime"
     */
    public void setLastConfirmationTime(long lastConfirmation) {
    		this.lastConfirmationTime = lastConfirmation;
    }

    /**
     * Returns the clientSubscriptionsList.
     * @return  Vector
     * @uml.property  name="clientSubscriptionsList"
     */
    public Vector getClientSubscriptionsList() {
        return clientSubscriptionsList;
    }

    /**
     * Sets the clientSubscriptionsList.
     * @param clientSubscriptionsList The clientSubscriptionsList to set
     * @uml.property  name="clientSubscriptionsList"
     */
    public void setClientSubscriptionsList(Vector clientSubscriptionsList) {
        this.clientSubscriptionsList = clientSubscriptionsList;
    }

    /**
     * This method returns the IP Address of the subscriber.
    * @return  String The IP address of the subscriber client
    * @uml.property  name="clientIpAddressStr"
     */

    public String getClientIpAddressStr () {

        if (clientAddress == null)
            return null;

        return clientAddress.getAddress().getHostAddress();
    }

	/**
	 * This method returns the current port of the subscriber.
    * @return  String The port used by the subscriber
    * @uml.property  name="clientPortStr"
	 */

    public String getClientPortStr () {

        if (clientAddress == null)
            return null;

        return new Integer(clientAddress.getPort()).toString();
    }
	
	/**
	 * This method checks if the client associate to this object has been validated according
	 * to how recently it was confirmed
	 *
     * @return  boolean false if the subscription is not valid, true otherwise.
	 */
	
	public boolean isValidated () {

		// If 5 minutes or more have elapsed, the client is invalid
		long currentTime = System.currentTimeMillis();
		long elapsedTimeMilis = currentTime - lastConfirmationTime;
		if (elapsedTimeMilis >= ( 1000L * 60L * 5L) )
			return false;
		else
			return true;

	} 

}

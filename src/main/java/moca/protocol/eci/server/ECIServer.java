package moca.protocol.eci.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import moca.protocol.eci.server.dispatcher.EventDispatcherThread;
import moca.protocol.net.async.tcp.AsyncTCPServer;
import moca.protocol.net.async.udp.AsyncUDPServer;
import moca.protocol.net.sync.udp.UDPDatagram;
import moca.util.eci.Advertisement;
import moca.util.eci.AdvertisementReply;
import moca.util.eci.DataMessage;
import moca.util.eci.ECIConstants;
import moca.util.eci.EventProperties;
import moca.util.eci.SubscriberStatusReply;
import moca.util.eci.SubscriberStatusRequest;
import moca.util.eci.Subscription;
import moca.util.listenermanager.ListenersManager;
import moca.util.listenermanager.MessageListener;

import org.apache.log4j.Category;

/**
 * This class is responsible for dispatching events.  
 * It uses asynchronous communication for dealing with clients requests.
 * @see SubscriptionListener
 * @see Subscription
 * @see Advertisement
 * @see DataMessage
 */

public class ECIServer
{
  static             Category cat = Category.getInstance(ECIServer.class.getName());

  protected          AsyncTCPServer     tcpServer       = null;
  protected          AsyncUDPServer	    udpServer       = null;
  protected          InetSocketAddress  localAddress    = null;
  protected          Boolean            allProtocols    = Boolean.FALSE;

  /** Hash table containing <subject,ClientSubscriptions> pairs. */
  protected          Hashtable          clientSubscriptionsHashTable     = null;

  /** Contains the collection of all SubscribedClients in the server  */
  protected          Vector             subscribedClientsList  = null;
  protected          Vector             listenersList          = null;

  protected          ListenersManager errorMessagesHandler  = null;
  protected          ECIServerDataListener requestListener  = null;

  /** public constants from ECIConstants  */
  public  Integer TCP = ECIConstants.TCP;
  public  Integer UDP = ECIConstants.UDP;

  /** default size of the UDP socket buffer  */
  protected          int 	 UDP_SOCKET_BUFFER_SIZE = 9216;
  protected final    int    INITIAL_CAPACITY       = 250;
  protected int    	 htSize = 0;

/**
 * Constructs a new ECIServer with all communication protocols set up and not expression based.
 * @param localAddress Contains the local address to be used.
 *
 * @throws IOException if the port in localAddress is being used.
 */
public ECIServer(InetSocketAddress localAddress) throws IOException
{
  initECIServer(null, localAddress, -100, false);
}
  
/**
 * Constructs a new <CODE>ECIServer</CODE> with all communication protocols set up.
 * @param localAddress Contains the local address to be used.
 * @param isEXPRESSION_BASED informs if the server will work with content filters. If it is set to true the server initializes the filter database.
 * 
 * 
 * @throws IOException if the port in localAddress is being used.
 */
public ECIServer( InetSocketAddress localAddress, boolean isEXPRESSION_BASED ) throws IOException
{
    initECIServer(null, localAddress, -100, isEXPRESSION_BASED);
}
  
/**
 * Constructs a new <CODE>ECIServer</CODE>.
 * @param protocol Contains the protocol to be used by the server (TCP or UDP). If it is set to null, all protocols will be created.
 * @param localAddress Contains the local address to be used.
 *
 * @throws IOException if the port in localAddress is being used.
 */
public ECIServer( Integer protocol, InetSocketAddress localAddress ) throws IOException
{
  initECIServer(protocol, localAddress, -100, false);
}
  
/**
 * Constructs a new <CODE>ECIServer</CODE> expression based or not.
 * @param protocol Contains the protocol to be used by the server (TCP or UDP). If it is set to null, all protocols will be created.
 * @param localAddress Contains the local address to be used.
 * @param isEXPRESSION_BASED informs if the server will work with content filters. If it is set to true the server initializes the filter database.
 *
 * @throws IOException if the port in localAddress is being used.
 */
public ECIServer(Integer protocol, InetSocketAddress localAddress, boolean isEXPRESSION_BASED) throws IOException
{
  initECIServer(protocol, localAddress, -100, isEXPRESSION_BASED);
}
  
/**
 * Constructs a new <CODE>ECIServer</CODE> for UDP protocol expression base or not.
 * @param localAddress Contains the local address to be used.
 * @param udpSocketBufferSize it tells the size for the socket buffer.
 * @param isEXPRESSION_BASED informs if the server will work with content filters. If it is set to true the server initializes the filter database.
 *
 * @throws IOException if the port in localAddress is being used.
 */
public ECIServer(InetSocketAddress localAddress, int udpSocketBufferSize, boolean isEXPRESSION_BASED) throws IOException
{
  initECIServer(ECIConstants.UDP, localAddress, udpSocketBufferSize, isEXPRESSION_BASED);
}
  
protected void initECIServer(Integer protocol, InetSocketAddress localAddress, int udpSocketBufferSize, boolean isEXPRESSION_BASED) throws IOException
{
  if( (localAddress == null) || (localAddress.isUnresolved()) )
    throw new IllegalArgumentException("The local Address informed as argument is Invalid.");

  if( protocol == null || !ECIConstants.isValidProtocol(protocol) )
    allProtocols = Boolean.TRUE;

  errorMessagesHandler	= new ListenersManager();

  setLocalAddress(localAddress);

  if (udpSocketBufferSize < 256)
    udpSocketBufferSize = this.UDP_SOCKET_BUFFER_SIZE;

  this.requestListener = new ECIServerDataListener(this);

  if(allProtocols)
    setUpAllCommunicationProtocols(udpSocketBufferSize);
  else
    setUpCommunicationProtocol(protocol, udpSocketBufferSize);

  clientSubscriptionsHashTable = new Hashtable(INITIAL_CAPACITY);

  listenersList         = new Vector();

  if(isEXPRESSION_BASED) {
      DBAdministration.initDB(ECIConstants.DB_DRIVER, ECIConstants.DB_URL, ECIConstants.DB_USER, ECIConstants.DB_PWD);
  }
}
  
protected void  setUpAllCommunicationProtocols(int udpSocketBufferSize) throws IOException
{
  setUpCommunicationProtocol(TCP, -1);
  try
  {
    setUpCommunicationProtocol(UDP, udpSocketBufferSize);
  }
  catch(IOException e)
  {
    tcpServer.freeResources();
    throw e;
  }
}
  
protected void setUpCommunicationProtocol(Integer protocol, int udpSocketBufferSize) throws IOException
{
  AsyncTCPServer tcpServer = null;
  AsyncUDPServer udpServer = null;

  if(protocol.compareTo(ECIConstants.TCP) == 0)
  {
    tcpServer = new AsyncTCPServer( getLocalAddress());
    tcpServer.addListener(this.requestListener);
    setTcpServer(tcpServer);
  }
  else
  {
    udpServer = new AsyncUDPServer( getLocalAddress(), udpSocketBufferSize );
	udpServer.addListener(this.requestListener);
	setUdpServer(udpServer);
  }
}
  
/**
 * Free all the resources that are binded to the serversocket port
 *
 */
public void freeResources() throws IOException
{   
  if(tcpServer != null)
    tcpServer.freeResources();
  if(udpServer != null)
    udpServer.freeResources();
}
  
/**
 * Adds a client subcription to the given subject hash entry.
 *
 * @param subscription  The subscription of a subscribed client
 */
protected synchronized void addSubscription(Subscription subscription)
{
  SubscribedClient subscribedClient = null;
  ClientSubscription newClientSubscription = null;
  String 			  subject = null;

  if(subscription == null)
    return;

  subject = subscription.getSubject();
  if(subject == null)
    return;

  InetSocketAddress subscriberAddress = subscription.getSubscriberAddress();
  String ipAddress = subscriberAddress.getAddress().getHostAddress();
  String port      = new Integer(subscriberAddress.getPort()).toString();

  subscribedClient =  registerSubscribedClient(ipAddress, port);
  if(subscribedClient == null)
    return;

  /* create the corresponding ClientSubscription object */
  newClientSubscription = new ClientSubscription(subscription, subscribedClient);

  /* set the current number of notifications to the notification limit */
  newClientSubscription.setCurrentNotificationNumber( subscription.getNotificationsLimit());

  subscribedClient.addClientSubscription( newClientSubscription );

  addSubjectToClientSubscriptionHashTableEntry(subject, newClientSubscription );
}
  
/**
 * Removes a client subcription from the corresponding hash table entry.
 *
 * @param subscription  The subscription associated with the subscribed client
 */
protected synchronized void removeSubscription( Subscription subscription )
{
  Vector             clientSubscriptionsList = null;
  String subject = null;
  ClientSubscription clientSubscription = null;

  if(subscription == null)
    return;

  subject = subscription.getSubject();
  if(subject == null)
    return;

  clientSubscriptionsList = getClientSubscriptionsList(subject);
  if(clientSubscriptionsList == null)
    return;

  /* search for the correspondent ClientSubscription at the clientSubscriptionsList */
  clientSubscription = findClientSubscription(subscription, clientSubscriptionsList);

  if(clientSubscription != null)
  {
    clientSubscriptionsList.remove(clientSubscription);
    SubscribedClient subscribedClient = clientSubscription.getSubscribedClient();
    if(subscribedClient != null)
    {
      subscribedClient.removeClientSubscription(clientSubscription);
      if( !subscribedClient.hasClientSubscriptions() && subscribedClientsList.contains(subscribedClient) )
        subscribedClientsList.remove(subscribedClient);
    }
    if(clientSubscriptionsList.isEmpty() )
    {
      clientSubscriptionsHashTable.remove(subject);

      /* if the hash table is empty and it has held more than 250 entries,
       the initial capacity, rebuilds the hash table in order to 
       recover memory space    */
      if(clientSubscriptionsHashTable.isEmpty() && (htSize > INITIAL_CAPACITY))
      {
        clientSubscriptionsHashTable = null;
        clientSubscriptionsHashTable = new Hashtable(INITIAL_CAPACITY);
        htSize = 0;
      }
    }
  }
}
  
/**
 * Finds a given ClientSubscription in a given clientSubscriptionsVector.
 *
 * @param subscription           Subscription associated with the subscribed client
 * @param clientSubscriptionsVector Vector with the ClientSubscriptions to be searched for the client subscription
 */
protected ClientSubscription findClientSubscription(Subscription subscription, Vector clientSubscriptionsVector)
{
  Enumeration enumeration = null;

  boolean foundClientSubscription           = false;
  ClientSubscription currentClientSubscription = null;
  String 	 			auxIPAddress               = null;
  String 	 			subscriberIP               = null;
  Integer  	 			auxCommunicationProtocol   = null;
  Integer  	 			subscriberCommunicationProtocol   = null;
  int 	   			auxPort              	   = 0;
  int 	   			subscriberPort           = 0;
  String 				auxExp              	   = null;
  String 				subscriberExp           = null;
  String 				auxSubject            	   = null;
  String 				subscriberSubject           = null;

  enumeration   = clientSubscriptionsVector.elements();

  subscriberIP               = subscription.getSubscriberAddress().getAddress().getHostAddress();
  subscriberPort             = subscription.getSubscriberAddress().getPort();
  subscriberExp              = subscription.getSQLExpression();
  subscriberSubject    			= subscription.getSubject();
  subscriberCommunicationProtocol         = subscription.getCommunicationProtocol();

  while( enumeration.hasMoreElements() && !foundClientSubscription)
  {
    currentClientSubscription     = (ClientSubscription)enumeration.nextElement();
    auxIPAddress                  = currentClientSubscription.getSubscription().getSubscriberAddress().getAddress().getHostAddress();
    auxPort                       = currentClientSubscription.getSubscription().getSubscriberAddress().getPort();
    auxExp                       	= currentClientSubscription.getSubscription().getSQLExpression();
    auxSubject              			= currentClientSubscription.getSubscription().getSubject();
    auxCommunicationProtocol         = currentClientSubscription.getSubscription().getCommunicationProtocol();

    if( (auxSubject.equals(subscriberSubject)           && 
        auxIPAddress.equals(subscriberIP)         && 
        auxCommunicationProtocol.equals(subscriberCommunicationProtocol)   && (auxPort == subscriberPort) ) )
    {
      if( (subscriberExp != null) && (auxExp != null) )
      {
        if(subscriberExp.equals(auxExp))
          foundClientSubscription = true;
        continue;
      }
      if( (subscriberExp == null) && (auxExp == null) )
        foundClientSubscription = true;
    }
  }

  if(foundClientSubscription)
    return currentClientSubscription;

  return null;
}
  
/**
 * Registers a SubscribedClient at the subscribedClientsList if it is not already registered. 
 * 
 * @param ipAddress   The new client's IP address.
 * @param port        The new client's port.
 * @return SubscribedClient corresponding to the given ipAddress and port
 */
protected synchronized SubscribedClient registerSubscribedClient(String ipAddress, String port)
{ 
  SubscribedClient auxClient = null;
  SubscribedClient newSubscribedClient = null;

  if( (ipAddress == null ) || (port == null ))
    return null;

  if(subscribedClientsList == null)
    subscribedClientsList = new Vector();

  auxClient = getSubscribedClient(ipAddress, port);
  if(auxClient != null)
    return auxClient;

  newSubscribedClient = new SubscribedClient(ipAddress, port);
  subscribedClientsList.add(newSubscribedClient);
  return newSubscribedClient;
}
  
/**
 * Returns the SubscribedClient corresponding to the given ip address and port
 * 
 * @param ipAddress   The new client's IP address.
 * @param port        The new client's port.
 * @return SubscribedClient corresponding to the given ipAddress and port
 */
protected SubscribedClient getSubscribedClient(String ipAddress, String port)
{ 
  SubscribedClient currentClient = null;
  String   auxClientId;
  String   currentId;

  if ( (ipAddress == null ) || (port == null ) || (subscribedClientsList == null) )
    return null;

  auxClientId   = new StringBuffer(ipAddress).append(port).toString();
  if(subscribedClientsList.isEmpty())
    return null;

  for(int i = 0; i < subscribedClientsList.size(); i++ )
  {
    currentClient = (SubscribedClient)subscribedClientsList.elementAt(i);
    currentId     = currentClient.getClientId();
    if(auxClientId.equals(currentId))
    {
      return currentClient; 
    }
  }
  return null;
}
  
/**
 * Removes a Subscribed Client corresponding to the given ip address and port.
 * Removes the client from the subscibedClientsList and removes its subscriptions from the hash table entries.
 * 
 * @param   ipAddress  The ip address of the client to be removed
 * @param   port       The port number of the client
 */
protected synchronized void removeSubcribedClient(String ipAddress, String port)
{
  SubscribedClient auxClient = null;
  ClientSubscription currentClientSubscription = null;
  Subscription currentSubscription = null;
  Vector clientSubscriptionsList = null;
  Vector subjectClientSubscriptionsList = null;
  String 		 currentSubject = null;


  if( (ipAddress == null ) || (port == null ) )
    return;

  if(subscribedClientsList == null)
    return;

  auxClient = getSubscribedClient(ipAddress, port);
  if(auxClient == null)
    return;

  /* removes the subcriptions associated with the current client */
  clientSubscriptionsList = auxClient.getClientSubscriptionsList();
  while( clientSubscriptionsList.size() > 0 )
  {
    currentClientSubscription = (ClientSubscription)clientSubscriptionsList.elementAt(0);
    currentSubscription       = currentClientSubscription.getSubscription();
    currentSubject      			= currentSubscription.getSubject();

    /* remove it from the correspondent vector at the hash table */
    subjectClientSubscriptionsList = getClientSubscriptionsList(currentSubject);
    if(    (subjectClientSubscriptionsList != null) && 
        (subjectClientSubscriptionsList.contains(currentClientSubscription))  )
      subjectClientSubscriptionsList.remove(currentClientSubscription);

    /* removes it from the clientSubscriptionsList */
    clientSubscriptionsList.remove(currentClientSubscription);
  }

  subscribedClientsList.remove(auxClient);
}
  
/* 
 * Adds a SubscribedClient subscription to the given subject hash entry.
 *
 *	@param subject Subject whose events the subscriber is interested in
 *	@param newClientSubscription Corresponds to the new client subscription
 */
private boolean addSubjectToClientSubscriptionHashTableEntry(String subject, ClientSubscription newClientSubscription )
{
  Vector clientSubscriptionsList = null;

  if( (subject == null) || (newClientSubscription == null) )
    return false;

  clientSubscriptionsList = (Vector)clientSubscriptionsHashTable.get(subject);
  if(clientSubscriptionsList == null)
  {
	  clientSubscriptionsList = new Vector(30);
    clientSubscriptionsHashTable.put( subject, clientSubscriptionsList );
    htSize = clientSubscriptionsHashTable.size();
  }
  clientSubscriptionsList.add(newClientSubscription);

  return true;
}
  
/* 
 * Removes a SubscribedClient subscription to the given subject from the hash entry.
 *
 *	@param subject Subject whose events the subscriber is interested in
 *	@param clientSubscription Corresponds to the client subscription to be removed
 */
private boolean removeSubjectToClientSubscriptionHashTableEntry(String subject, ClientSubscription clientSubscription )
{
  Vector clientSubscriptionsList = null;

  clientSubscriptionsList = getClientSubscriptionsList(subject);
  if(clientSubscriptionsList == null)
    return false;

  if(clientSubscriptionsList.contains(clientSubscription))
    clientSubscriptionsList.remove(clientSubscription);

  return true;
}
  
/* 
 * Retutns the clientSubscriptionsList associated with a subject.
 *
 *	@param subject The content of which the client is interested in
 */
protected Vector getClientSubscriptionsList(String subject)
{
  Vector clientSubscriptionsList = null;

  clientSubscriptionsList = (Vector)clientSubscriptionsHashTable.get(subject);
  if( (clientSubscriptionsList == null) || clientSubscriptionsList.isEmpty()  )
    return null;

  return clientSubscriptionsList;
}
  
/* 
 * Returns a Collection instance with all the ClientSubscription used in a given subject hash entry. 
 * If the hash entry is empty or is not yet created, the method returns null.
 *
 * @return Collection instance containing the client subscriptions to a hash entry. If the list is empty, the method returns null;
 * @param subject Concerns to the hash entry of a client subscription interest
 */
public Collection getClientSubscriptionsCollection(String subject)
{
  Vector clientSubscriptionsList = null;

  clientSubscriptionsList = (Vector)clientSubscriptionsHashTable.get(subject);
  if(clientSubscriptionsList == null || clientSubscriptionsList.isEmpty()  )
    return null;

  return (Collection)clientSubscriptionsList.clone();
}
  
/* 
 * Gets the number of clientSubscriptions in a given hash table subject.
 * @return integer with the number of client subscriptions
 *
 *	@param subject The content of which the client is interested in
 */
public int getClientSubscriptionsNumber(String subject)
{
  Vector clientSubscriptionsVector = null;

  clientSubscriptionsVector = getClientSubscriptionsList(subject);
  if(clientSubscriptionsVector == null)
    return 0;

  return clientSubscriptionsVector.size();
}
  
/* 
 * Gets an array with all subjects added to hash table.
 * 
 * @return    array of string containing all subects added to hash table until the moment.
 */
public String[] getAllSubjects()
{
  Set   set;
  String[] auxArray    = null;
  int	   size = 0;

  /*  Retrieves all the keys in the clientSubscriptionsHashTable. */
  set = clientSubscriptionsHashTable.keySet();
  size  = set.size();
  auxArray = new String[size];
  System.arraycopy(set.toArray(), 0, auxArray, 0, size);

  return auxArray;
}
  
/**
 * Publishes an event corresponding to a given subject
 * @param subject  Contins the subject of the notification
 * @param data     Contins the ojbect containing the notification data
 *
 */
public void publish(String subject, Object data)
{
  if(subject == null)
    throw new IllegalArgumentException("Invalid subject");

  if(data == null)
    throw new IllegalArgumentException("Invalid data");

  publishData(subject, null, data); 
}
  
/**
 * Publishes an event corresponding to a given subject
 * @param subject  Contins the subject of the notification
 * @param data     Contins the ojbect containing the notification data
 * @param eventProperty Contins the properties of the event.
 *
 */
public void publish(String subject, EventProperties eventProperty, Object data)
{
  if(subject == null)
    throw new IllegalArgumentException("Invalid subject");

  if(data == null)
    throw new IllegalArgumentException("Invalid data");

  if( eventProperty == null )
    throw new IllegalArgumentException("Invalid event property");

  if( eventProperty.getAtributesHashTable().size() <= 0 )
    throw new IllegalArgumentException("The event property is empty");

  publishData(subject, eventProperty, data); 
}
  
/**
 * Dispatches the received event to interested subscribers
 * @param subject  Contins the subject of the notification
 * @param data     Contins the ojbect containing the notification data
 * @param messageProperties Contins the properties of the event.
 *
 */
protected synchronized void publishData(String subject, EventProperties messageProperties, Object data)
{
  Vector interestedSubscribers = null;

  EventDispatcherThread dispatcherThread = null;
  Thread dispatcher    = null;
  Enumeration enumeration = null;

  if(     (subject == null)  || (data == null)  )
    return;

  /* subjects are looked up in upper case */
  subject = subject.toUpperCase();
  // Remove subscribed clients that have not confirmed their subscriptions, so they may be considered inactive.
	
  if (subscribedClientsList!=null) {
      for(int i = 0; i < subscribedClientsList.size(); i++ )
      {
  	    SubscribedClient subscribedClient = (SubscribedClient)subscribedClientsList.get(i);
  	    if( !subscribedClient.isValidated() ){
  	    	String ipAddress = subscribedClient.getClientIpAddressStr(); 
  	        String port = subscribedClient.getClientPortStr();
  	    	removeSubcribedClient(ipAddress,port);
  	        i--;
  	    	if(cat.isDebugEnabled()) cat.debug(new StringBuffer("SubscribedClient: ").
  	    	append(ipAddress).append(port).
  	    	append("removed from ECIServer by confirmation timeout.").toString());
  	    }
  	  }
  }

  /* verify which client subscriptions are valid for the given data */
  interestedSubscribers = (Vector)clientSubscriptionsHashTable.get(subject);
  if( interestedSubscribers == null)
    return;
  if (interestedSubscribers.isEmpty())
    return;

  dispatcherThread = new EventDispatcherThread(subject,
                                              interestedSubscribers, data, 
                                              messageProperties,
                                              errorMessagesHandler);
  dispatcher = new Thread(dispatcherThread);
  /* run a new thread for dispatching events */
  dispatcher.start();
}
  
/**
 * Processes an received Subscription by the EventServer. It may be a client 
 * subscription request or unsubscription request. 
 * Is the method in which all Subscriptions should pass.
*/
protected void processDataReceived(Subscription subscription)
{
  if(subscription.getActionType().compareTo(ECIConstants.SUBSCRIBE) == 0)
    addSubscription(subscription);
  else
    removeSubscription(subscription);

  fireReceivedSubscription(subscription);
  return;
}
  
/* 
 * Adds a SubscriptionListener to the listeners list.
 *
 *	@param listener A subscription listener
 */
public void addSubscriptionListener(SubscriptionListener listener)
{
  if(listener != null)
    listenersList.add(listener);

  return;
}
  
/* 
 * Removes a specific SubscriptionListener from the listeners list.
 *
 *	@param listener The listener to be removed
 */
public void removeSubscriptionListener(SubscriptionListener listener)
{
  if(listener != null)
    listenersList.remove(listener);

  return;
}
  
/* 
 * Removes all SubscriptionListener objects from listenersList.
 */
public void removeAllSubscriptionListeners()
{
  listenersList.removeAllElements();
  return;
}
  
/* 
 * Returns a Collection with all current registered SubscriptionListener instances.
 *
 *  @return Collection with all current SubscriptionListener instances.
 */
public Collection getListeners()
{
  return (Collection)listenersList.clone();
}
  
/**
 * Event received when a subscription request occurs.
 */
protected void fireReceivedSubscription(Subscription subscription)
{
  SubscriptionListener listener = null;

  for (int i=0;i < listenersList.size();i++){
      listener = (SubscriptionListener)listenersList.get(i);
      listener.onReceiveSubscription(subscription);
  }

  return;
}
  
/**
 * Processes data published by clients to be dispatched
 */
protected void processPublishedData(DataMessage dataMessage)
{
  if ( dataMessage.getEventProperties() == null )
    publish(dataMessage.getSubject(),dataMessage.getData());
  else
    publish(dataMessage.getSubject(),dataMessage.getEventProperties(),dataMessage.getData());
   
  return;
}
  
/**
 * Processes a Subscriber Status Request
 */
protected void processSubscriberStatusRequest(SubscriberStatusRequest statusRequest)
{
  Vector subscribersList = null;
  String subject = null;
  ClientSubscription clientSubscription = null;
  
  subject = statusRequest.getSubject();
  if(subject == null) return;
  
  subscribersList = (Vector)clientSubscriptionsHashTable.get(subject);
  if(subscribersList != null){
      Subscription auxSubscription = new Subscription(statusRequest.getSubject(), statusRequest.getCommunicationProtocol());
      auxSubscription.setSQLExpression(statusRequest.getSQLExpression());
      auxSubscription.setSubscriberAddress(statusRequest.getSubscriberAddress());
      clientSubscription = findClientSubscription(auxSubscription, subscribersList);
  }
  if(clientSubscription != null )
      sendSubscriberStatusReply(statusRequest, clientSubscription.getSubscription());
  else{
      sendSubscriberStatusReply(statusRequest, null);
  }
  return;
}
  
/**
 * Used to send to the Subscriber the status reply.
 * @param statusRequest  Is the original Subscriber Status Request.
 * @param subscription  Is the corresponding subscription object. Is NULL whether 
 * the client is not subscribed to the given subject.
 */
protected void sendSubscriberStatusReply(SubscriberStatusRequest statusRequest, Subscription subscription)
{
  SubscriberStatusReply reply = null;

  reply = new SubscriberStatusReply(statusRequest.getSubject());

  if(subscription != null)
    reply.setIsSubscribed(Boolean.TRUE);
  else
    reply.setIsSubscribed(Boolean.FALSE);

  reply.setSubscription(subscription);

  UDPDatagram udpClient = null;
  try
  {
    udpClient = new UDPDatagram();
    byte[] buffer = UDPDatagram.convertObjectToByteArray(reply);
    udpClient.send(buffer, statusRequest.getClientAddress());
    udpClient.closeSocket();
  }
  catch(IOException e1)
  {
    cat.warn("The event server could not send a Subscriber Status Reply to the subscriber",e1);
    if(udpClient != null)
      udpClient.closeSocket();
  }
  
}
  
/**
 * Processes an Advertisement Message sent by a SubscribedClient.
 * 
 * @param advertisement  Contains the Advertisement sent by the SubscribedClient.
 */
protected void processReceivedAdvertisement(Advertisement advertisement)
{
  if(advertisement == null) return;
  InetSocketAddress subscriberAddress = advertisement.getSubscriberAddress();
  String ipAddress = subscriberAddress.getAddress().getHostAddress();
  String port      = new Integer(subscriberAddress.getPort()).toString();
  SubscribedClient subscribedClient = getSubscribedClient(ipAddress, port);
  if(subscribedClient != null){
      subscribedClient.setLastConfirmationTime( System.currentTimeMillis()  );
      if(cat.isDebugEnabled()) cat.debug(new StringBuffer("Advertisement from Client IP and Port Address : ").append(advertisement.getClientAddress()).append("\n")
                         .append("SubscribedClient Id (ip and port):").append(advertisement.getSubscriberAddress())
                         .append("Current time:").append(new Date(subscribedClient.getLastConfirmationTime()).toString())
                         .toString());

  }
  sendAdvertisementReply(advertisement, subscribedClient != null);
  return;
}
  
/**
 * Sends a Advertisement Reply to the Subscriber.
 * @param advertisement  Is the original Advertisement Message.
 * @param hasValidSubscriptions  Informs whether 
 * the client has valid subscriptions or not.
 */
protected void sendAdvertisementReply(Advertisement advertisement, boolean hasValidSubscriptions)
{
   AdvertisementReply reply = null;

  reply = new AdvertisementReply();

  if(hasValidSubscriptions)
    reply.setHasValidSubscriptions(Boolean.TRUE);
  else
    reply.setHasValidSubscriptions(Boolean.FALSE);


  UDPDatagram udpClient = null;
  try
  {
    udpClient = new UDPDatagram();
    byte[] buffer = UDPDatagram.convertObjectToByteArray(reply);
    udpClient.send(buffer, advertisement.getClientAddress());
    udpClient.closeSocket();
    if(cat.isDebugEnabled()) cat.debug(new StringBuffer("!! Advertisement Reply to Client IP and Port Address : ").append(advertisement.getClientAddress()).append("\n")
                         .append("SubscribedClient Id (ip and port):").append(advertisement.getSubscriberAddress())
                         .toString());

  }
  catch(IOException e1)
  {
    cat.warn("The event server could not send an Advertisement Reply to the subscriber",e1);
    if(udpClient != null)
      udpClient.closeSocket();
  }
}
  
/** 
 * Registers an error listener.
 * @param listener Implements the MessageListener interface.
 */
public void addErrorListener(MessageListener listener)
{
	if(listener == null)
		throw new IllegalArgumentException("Listener Argument must be different from NULL.");

	errorMessagesHandler.addListener(listener);
}
  
/** 
 * Unregisters an error listener.
 * @param listener The listener to be removed.
 */
public void removeErrorListener(MessageListener listener)
{
	if(listener == null)
		throw new IllegalArgumentException("Listener Argument must be different from NULL.");

	errorMessagesHandler.removeListener(listener);
}
  
/** 
 * Unregisters all background task error listeners.
 */
public void removeAllErrorListeners()
{
	errorMessagesHandler.removeAllListeners();
}
  
/**
 * @return InetSocketAddress containing the local address.
 */
public InetSocketAddress getLocalAddress()
{
  return localAddress;
}
  
/**
 * @param localAddress Sets the local address to be used.
 */
protected void setLocalAddress(InetSocketAddress localAddress)
{
  this.localAddress = localAddress;
}
  
/**
 * @return AsyncTCPServer object.
 */
protected AsyncTCPServer getTcpServer()
{
  return tcpServer;
}
  
/**
 * @param server Sets the AsyncTCPServer instance.
 */
protected void setTcpServer(AsyncTCPServer server)
{
  tcpServer = server;
}
  
/**
 * @return AsyncUDPServer object.
 */
protected AsyncUDPServer getUdpServer()
{
  return udpServer;
}
  
/**
 * @param server Sets the AsyncUDPServer object.
 */
protected void setUdpServer(AsyncUDPServer server)
{
  udpServer = server;
}
  
/** 
 * Returns the subjectSubscriptionsHashTable object.
 */
protected Hashtable getsubjectSubscriptionsHashTable()
{
  return clientSubscriptionsHashTable;
}

}

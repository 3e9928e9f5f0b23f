package moca.protocol.eci.server.dispatcher;

import java.io.IOException;
import java.sql.Statement;
import java.util.Vector;

import moca.protocol.eci.server.ClientSubscription;
import moca.protocol.eci.server.DBAdministration;
import moca.protocol.eci.server.ECIServer;
import moca.util.eci.EventProperties;
import moca.util.eci.Subscription;
import moca.util.listenermanager.ListenersManager;

/**
 * This is the Thread that must be used by the Event Provider in order 
 * to dispatch the Events. It handles the generation of an event in 
 * a specific subscriber client within a Thread whose life cycle is independent from the Event 
 * Server main Thread.
 */
public class EventDispatcherThread implements Runnable {
	
   /** 
 	 * The subject containing the item of interest being dealt with, 
 	* i.e., being sent to, in the event process.
 	*/
	private String subject = null;
    
	/**
     * The EventProperties object that contains the information (action, table-name, attributes and
	 * values of the table columns...) of a specific event type(insert this_value, update this_value)
	 * that the event server will apply in the DataBase if it is necessary in order to observe the data
	 * related to a subscription prior to dispatching an Event.
	 */
	private EventProperties eventProperty = null;
    
   /**
	* The data to be send to subscribers as part
	* of the event.
	*/
   private Object data = null;

   /**
 	* The clients subscriptionsList is a Vector object referencing the
 	* list of clients of interest in the event dispatching.
 	*/
   private Vector clientSubscriptionsList = null;

   /**
    * The error message handler object that holds the listeners that
	* must be notified of errors in the Event Server
    * 
    * @uml.property  name="errorMessageHandler"
	* @uml.associationEnd  
    */
   private ListenersManager errorMessageHandler = null;
   
   /**
 	* The EventProvider object that will send data to its subscribers.
 	*/
   private ECIServer eventProvider = null;

   /**
	* This is the EventDispatcherThread object constructor used to obtain an EventDispatcherThread 
	* object that will deliver data to the subscribers of the subject specified on creation time. 
    * @param subject The subject containing the item of interest being dealt with, i.e., being 
	* sent to, in the event process.
    * @param clientSubscriptionsList The clientSubscriptionsList is a Vector object referencing 
	* the list of clients of interest in the event dispatching.
    * @param data The data to be send to subscribers as part of the event
    * @param properties Table name, action and columns used to store the values received (That may be null)
    * @param errorMessageHandler The listeners to be notified of errors
    */
   public EventDispatcherThread (String subject, 
    								  Vector clientSubscriptionsList, 
    								  Object data, 
    								  EventProperties properties,
                      ListenersManager errorMessageHandler) {

	  this.subject = subject;
      this.eventProperty = properties;
	  this.data = data;
	  this.clientSubscriptionsList = clientSubscriptionsList;
	  this.errorMessageHandler = errorMessageHandler;
   }

   /**
	 * Returns the error message handler.
    * 
    * @uml.property  name="errorMessageHandler"
    */
   public ListenersManager getErrorMessageHandler() {
      return errorMessageHandler;
   }

   /**
	 * Sets the error message handler.
    * 
    * @uml.property  name="errorMessageHandler"
    */
   protected void setErrorMessageHandler(ListenersManager errorMessageHandler) {
      this.errorMessageHandler = errorMessageHandler;
   }

   /**
    * This method will cycle from one to all subscribers intended to obtain
    * the data passed as argument of the object construction. Each subscriber client 
	* is cycled, and the subscription characteristics are analyzed by the EventDispatcher 
	* prior to dispatching the data if apply.
	* 
	* Processing of the data attended by EventDispatcher objects begins with the update of
	* the database by the DBAdministration class; it follows that, once data is dealt with, those
	* clients satisfying the criteria to be beneficiaries of an event have been identified, and
	* must receive the data via the TCP or the UDP protocols.
    * 
    */
	public void run() {
        
        ClientSubscription clientSubscription = null;
        Subscription subscription = null;
        String SQLExpression = null;
        Statement stmt = null;
        DBAdministration dbAdm = null;
        
        //Initializing local variables
        EventDispatcher dispatcher = new EventDispatcher(errorMessageHandler);
        
        //This block provides the administration tools to update the ECI-DB, when necessary
		//in order to perform SQL queries on the data dealt with. It also creates the Statement
		//object that permits to send all SQL statements reaching and leaving the ECI-DB.
        if(eventProperty != null && DBAdministration.getDBConnection() != null){
			// Retrieving the database statement object from the global database connection
            stmt = DBAdministration.getObjectStatement();
			//Verifies that the statement is correct.
            if(stmt == null) 
				return;
			//Creation the DBAdministration object. If the operation has an associated SQL expression,
			//the DBAdministrator updates the database prior to sending the data received.
			dbAdm = new DBAdministration();
			dbAdm.updateDB(stmt, subject, eventProperty);   
		}    
		
		/*It follows that the event server can infer basic properties of the subscriber
		condition, i.e. of the data intended to reach this particular subscriber*/
		for (int i = 0; i < clientSubscriptionsList.size(); i++) {
			
			// Getting the client identified by i
			clientSubscription = (ClientSubscription) clientSubscriptionsList.get(i);
			subscription = clientSubscription.getSubscription();
			
			// If the client_subscription is null, or the subscription in it is null,
            // continue to the loop
			if (clientSubscription == null || subscription == null) 
				continue;
            
			// Obtaining the SQL expression if it exists
			SQLExpression = subscription.getSQLExpression();
            
            /*If the SQLExpression obtained from the Subscription object is null, it will dispatch the event;
			otherwise, the event can go forth if and only if the ECI-DB and the expression of interest in the
			subscription of this subscriber will ascertain the existence of an answer to the query.*/
			
			if (SQLExpression == null)
				dispatcher.generateEvent (data,clientSubscription);
			else if (stmt != null)
				dispatcher.generateEvent(stmt, data, SQLExpression, clientSubscription);
		} 
       
		try {
			dispatcher.getTcp().close();
			dispatcher.getUdp().closeSocket();
			
			if(dbAdm != null)
				dbAdm.closeStatement (stmt);
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			dispatcher = null;
			clientSubscription = null;
			SQLExpression = null;
			stmt = null;

			clientSubscriptionsList = null;
			data = null;
			dbAdm = null;
            eventProperty = null;
		}
	}
}

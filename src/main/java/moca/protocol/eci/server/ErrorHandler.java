package moca.protocol.eci.server;

import moca.util.listenermanager.ListenersManager;

/**
 * Notifies the error listeners of an exception in a separate Thread.
 *
 * :TODO CHANGE CLASS NAME
 */
public class ErrorHandler extends Thread  {

    /**
    * The Listener Manager that has the list of Observer identified to
    * be notified of new incoming errors.
    *
    * @uml.associationEnd  
    */
   private ListenersManager errorMessagesManager = null;

   /**
    * A variable used to keep a copy of the exception during the Thread
    * calling
    *
    * @uml.property  name="currentException"
    */
   private Exception currentException = null;


   public ErrorHandler (ListenersManager errorMessageManager, Exception e) {
       super();
       this.errorMessagesManager = errorMessageManager;
       this.currentException = e;
   }

   /**
    * This is the method that separately starts the Thread Notification
    */
   public void run () {
       errorMessagesManager.fireDataReceived (currentException);
   }
}

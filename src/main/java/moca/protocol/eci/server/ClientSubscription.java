package moca.protocol.eci.server;

import moca.util.eci.ECIConstants;
import moca.util.eci.Subscription;

/**
 * This class is responsible for maintaining the current notification
 * data associated with its <tt>Subscription</tt> for a certain client.
 * @see Subscription
 */
public class ClientSubscription {
	/**
	 * This is the <tt>Subscription</tt> associated 
	 * with this <tt>ClientSubscription</tt>
	 */
	private Subscription subscription = null;
	/**
	 * This is the <tt>SubscribedClient</tt> associated 
	 * with this <tt>ClientSubscription</tt>
	 */
	private SubscribedClient subscribedClient = null;
	/**
	 * This is the current notification number in the sequence of notifications
	 */
	private Integer currentNotificationNumber = null;
	/**
	 * This is the state associated to the Subscriptions which have
	 * the option of Event Negation
	 */
	private Boolean eventNegationLastState = null;
	/**
	 * This is a constant that is used to set the ClientSubscription
	 * for a the Event Negation intermediary state.
	 * @see <tt>ECIConstants.NORMAL</tt>
	 * @see ClientSubscription
	 */
	private Boolean NORMAL = ECIConstants.NORMAL;
	/**
	 * This is a constant that is used to set the ClientSubscription
	 * for a the Event Negation negation state.
	 * @see <tt>ECIConstants.NEGATION</tt>
	 * @see ClientSubscription
	 */
	private Boolean NEGATION = ECIConstants.NEGATION;
	
	/**
	 * This is the default constructor
	 */
	public ClientSubscription() {
		eventNegationLastState = NEGATION;
	}
	/**
	 * This is a constructor
	 */
	public ClientSubscription(Subscription subscription, SubscribedClient subscribedClient) {
		eventNegationLastState = NEGATION;
		this.subscription = subscription;
		this.subscribedClient = subscribedClient;
		
	}
	
	/** @see ClientSubscription#subscription */
	public Subscription getSubscription(){
		return subscription;
	}
	/** @see ClientSubscription#subscription */
	public void setSubscription( Subscription subscription ){
		this.subscription = subscription;
	}
	
	/** @see ClientSubscription#subscribedClient */
	public SubscribedClient getSubscribedClient(){
		return subscribedClient;
	}
	/** @see ClientSubscription#subscribedClient */
	public void setSubscribedClient( SubscribedClient subscribedClient ) {
		this.subscribedClient = subscribedClient;
	}
	
	/** @see ClientSubscription#currentNotificationNumber */
	public Integer getCurrentNotificationNumber(){
		return currentNotificationNumber;
	}
	/** @see ClientSubscription#currentNotificationNumber */
	public void setCurrentNotificationNumber( Integer currentNotificationNumber ){
		if( (currentNotificationNumber.intValue() >= 0) ||
		  ( currentNotificationNumber.intValue() == ECIConstants.INFINITE.intValue() ) ) {
			this.currentNotificationNumber = currentNotificationNumber;
		}
	}
	/** @see ClientSubscription#eventNegationLastState */
	public Boolean getEventNegationLastState() {
		return eventNegationLastState;
	}
	/** @see ClientSubscription#eventNegationLastState */
	public void setEventNegationLastState( Boolean eventNegationState ) {
		eventNegationLastState = eventNegationState;
	}
}

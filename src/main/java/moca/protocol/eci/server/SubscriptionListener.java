package moca.protocol.eci.server;

import moca.util.eci.Subscription;

/**
 * Listener notified of received subscriptions.
 *
 */
public interface SubscriptionListener {
	/**
	 * Called when a subscription is received.
	 * 
	 * @param  subscription The received subscription.
	 */
    
		 public void onReceiveSubscription (Subscription subscription);

}

package moca.util.eci;

import java.io.Serializable;

/**
 * The answer to a <tt>SubscriberStatusRequest</tt>.
 */
public class SubscriberStatusReply implements Serializable {

    /**
     * The subject of the request.
     */
    private String subject = null;

    /**
     * Tells whether the subscriber is subscribed.
     */
    private Boolean isSubscribed = null;

    /**
     * The subscription held by the server, or null.
     */
    private Subscription subscription = null;

    /**
     * @param subject The subject of the request.
     */
    public SubscriberStatusReply (String subject) {
        this.subject = subject;
    }

    /** @see SubscriberStatusReply#subject */
    public String getSubject () {
        return subject;
    }

    /** @see SubscriberStatusReply#isSubscribed */
    public Boolean getIsSubscribed () {
        return isSubscribed;
    }

    /** @see SubscriberStatusReply#isSubscribed */
    public void setIsSubscribed (Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    /** @see SubscriberStatusReply#subscription */
    public Subscription getSubscription () {
        return subscription;
    }

    /** @see SubscriberStatusReply#subscription */
    public void setSubscription (Subscription subscription) {
        this.subscription = subscription;
    }
}

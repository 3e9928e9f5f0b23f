package moca.util.eci;

import java.io.Serializable;

/**
 * An event dispatched to a subscriber.
 */
public class Event implements Serializable {

    /**
     * The subject of the event.
     */
    private String subject = null;

    /**
     * The published data.
     */
    private Object data = null;

    /**
     * The subscription the event is dispatched for.
     */
    private Subscription subscription = null;

    /**
     * TRUE if the event is sent because the expression of the subscription stopped holding.
     */
    private Boolean expressionNegation = null;

    /** @see Event#subject */
    public String getSubject () {
        return subject;
    }

    /** @see Event#subject */
    public void setSubject (String subject) {
        this.subject = subject;
    }

    /** @see Event#data */
    public Object getData () {
        return data;
    }

    /** @see Event#data */
    public void setData (Object data) {
        this.data = data;
    }

    /** @see Event#subscription */
    public Subscription getSubscription () {
        return subscription;
    }

    /** @see Event#subscription */
    public void setSubscription (Subscription subscription) {
        this.subscription = subscription;
    }

    /** @see Event#expressionNegation */
    public Boolean getExpressionNegation () {
        return expressionNegation;
    }

    /** @see Event#expressionNegation */
    public void setExpressionNegation (Boolean expressionNegation) {
        this.expressionNegation = expressionNegation;
    }
}

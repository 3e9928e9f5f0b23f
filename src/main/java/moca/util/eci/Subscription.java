package moca.util.eci;

/**
 * A request to subscribe to, or to unsubscribe from, the events of a subject.
 */
public class Subscription extends Request {

    /**
     * How many events in a row the subscriber gets while its expression holds.
     */
    private Integer notificationsLimit = ECIConstants.INFINITE;

    /**
     * Tells whether the subscriber wants an event when its expression stops holding.
     */
    private Boolean notifyNegation = Boolean.FALSE;

    /**
     * <tt>ECIConstants.SUBSCRIBE</tt> or <tt>ECIConstants.UNSUBSCRIBE</tt>.
     */
    private Integer actionType = ECIConstants.SUBSCRIBE;

    /**
     * @param subject The subject of interest.
     * @param communicationProtocol The protocol the subscriber receives by.
     */
    public Subscription (String subject, Integer communicationProtocol) {
        super(subject, communicationProtocol);
    }

    /** @see Subscription#notificationsLimit */
    public Integer getNotificationsLimit () {
        return notificationsLimit;
    }

    /** @see Subscription#notificationsLimit */
    public void setNotificationsLimit (Integer notificationsLimit) {
        this.notificationsLimit = notificationsLimit;
    }

    /** @see Subscription#notifyNegation */
    public Boolean getNotifyNegation () {
        return notifyNegation;
    }

    /** @see Subscription#notifyNegation */
    public void setNotifyNegation (Boolean notifyNegation) {
        this.notifyNegation = notifyNegation;
    }

    /** @see Subscription#actionType */
    public Integer getActionType () {
        return actionType;
    }

    /** @see Subscription#actionType */
    public void setActionType (Integer actionType) {
        this.actionType = actionType;
    }
}

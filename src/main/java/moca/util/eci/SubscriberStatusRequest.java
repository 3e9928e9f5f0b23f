package moca.util.eci;

/**
 * A request for the status of a subscription, answered with a <tt>SubscriberStatusReply</tt>.
 */
public class SubscriberStatusRequest extends Request {

    /**
     * @param subject The subject of the subscription.
     * @param communicationProtocol The protocol of the subscription.
     */
    public SubscriberStatusRequest (String subject, Integer communicationProtocol) {
        super(subject, communicationProtocol);
    }
}

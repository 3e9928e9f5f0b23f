package moca.util.eci;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * Base of the messages a client sends to the event server.
 */
public abstract class Request implements Serializable {

    /**
     * The subject of the request, kept in upper case.
     */
    private String subject = null;

    /**
     * The protocol the subscriber receives by (TCP or UDP).
     */
    private Integer communicationProtocol = null;

    /**
     * The SQL expression the event properties must satisfy, or null.
     */
    private String SQLExpression = null;

    /**
     * The address of the subscriber.
     */
    private InetSocketAddress subscriberAddress = null;

    /**
     * The address the request was sent from, set by the server.
     */
    private InetSocketAddress clientAddress = null;

    /**
     * @param subject The subject of the request.
     * @param communicationProtocol The protocol the subscriber receives by.
     */
    protected Request (String subject, Integer communicationProtocol) {
        this.subject = (subject == null) ? null : subject.toUpperCase();
        this.communicationProtocol = communicationProtocol;
    }

    /** @see Request#subject */
    public String getSubject () {
        return subject;
    }

    /** @see Request#communicationProtocol */
    public Integer getCommunicationProtocol () {
        return communicationProtocol;
    }

    /** @see Request#SQLExpression */
    public String getSQLExpression () {
        return SQLExpression;
    }

    /** @see Request#SQLExpression */
    public void setSQLExpression (String SQLExpression) {
        this.SQLExpression = SQLExpression;
    }

    /** @see Request#subscriberAddress */
    public InetSocketAddress getSubscriberAddress () {
        return subscriberAddress;
    }

    /** @see Request#subscriberAddress */
    public void setSubscriberAddress (InetSocketAddress subscriberAddress) {
        this.subscriberAddress = subscriberAddress;
    }

    /** @see Request#clientAddress */
    public InetSocketAddress getClientAddress () {
        return clientAddress;
    }

    /** @see Request#clientAddress */
    public void setClientAddress (InetSocketAddress clientAddress) {
        this.clientAddress = clientAddress;
    }
}

package moca.protocol.eci.server;

import java.io.IOException;
import java.net.InetSocketAddress;

import moca.protocol.net.async.DataListener;
import moca.protocol.net.async.ReceivedData;
import moca.protocol.net.sync.udp.UDPDatagram;
import moca.util.eci.Advertisement;
import moca.util.eci.DataMessage;
import moca.util.eci.Request;
import moca.util.eci.SubscriberStatusRequest;
import moca.util.eci.Subscription;

import org.apache.log4j.Category;

/**
 * A concrete implementation of the DataListener Interface. It receives all
 * data arrivals.
 */

public class ECIServerDataListener implements DataListener{

    /**
     * Keeps a reference to the Event Server object.
     */

    ECIServer eventServer = null;
    
    /** The logging category of this class. */
    static Category logger =
        Category.getInstance(ECIServerDataListener.class.getName());


    /**
     * This is the constructor for a data listener in the event channel server
     * @param eventServer The reference to the event server running
     */

    public ECIServerDataListener (ECIServer eventServer) {
        this.eventServer = eventServer;
    }

    /**
     * This is the method that is called when a data is received for the event server to process
     * @param receivedData The data received wrapped in a received data object that contains data
     * used by the event server
     */

    public void onReceiveData (ReceivedData receivedData) {
        // Initializing local variables
        byte data[] = null;
        Subscription subscription = null;
        DataMessage dataMessage = null;
        Request request = null;



        if (receivedData == null)
            return;

        if (receivedData.getData() == null)
            return;


        Object obj_data = receivedData.getData();

        // The request object will hold a received request
        if (!receivedData.receivedByTCP()) {
            data = (byte[]) obj_data;
            try {
                request = (Request)UDPDatagram.convertBytesArrayToObject(data);
            } catch (ClassNotFoundException e) {
                logger.warn("Invalid Subscription. The subscriber's subscription could not be " +
                    "converted to a Subscription Object ", e);
                // :TODO SEND ERROR
                return;
            } catch (IOException e) {
                logger.warn("Invalid Subscription. The subscriber's subscription could not be " +
                    "converted to a Subscription Object", e);
                // :TODO SEND ERROR
                return;
            }
        } else
            request = (Request) obj_data;

        //The system determines if the incoming object is a Data Message. If the message
        //matches that type, then the data contained in the Data Message object becomes a
        //candidate to be dispatched to the subscribers.

        if (request instanceof DataMessage) {
            dataMessage = (DataMessage) request;
            eventServer.processPublishedData (dataMessage);
            return ;
        }

        //The system determines if the incoming object is a Subscription. If the object's type
        // is Subscription object, then the data contained in it is used to assemble a subscription
        // object that is used to register a new subscription in the server.

        if (request instanceof Subscription) {
            subscription = (Subscription) request;
            InetSocketAddress subscriberAddr = new InetSocketAddress (
                receivedData.getAddress().getAddress(),
                subscription.getSubscriberAddress().getPort());
            subscription.setSubscriberAddress(subscriberAddr);

            eventServer.processDataReceived (subscription);
            return ;
        }

        //The system determines if the incoming object is a Subscriber's status request. If the
        //request is a Subscriber request object, then the request contains the IP address and the
        //port number that identifies the subscriber.

        if (request instanceof SubscriberStatusRequest) {
            SubscriberStatusRequest subscriberStatusRequest = (SubscriberStatusRequest) request;
            InetSocketAddress subscriberAddr = new InetSocketAddress (
                receivedData.getAddress().getAddress(),
                subscriberStatusRequest.getSubscriberAddress().getPort());
            subscriberStatusRequest.setSubscriberAddress(subscriberAddr);
            subscriberStatusRequest.setClientAddress(receivedData.getAddress());

            eventServer.processSubscriberStatusRequest (subscriberStatusRequest);
            return ;
        }

        // The system determines whether the incoming request is an advertisement or not.

        if (request instanceof Advertisement) {
            Advertisement advertisement = (Advertisement) request;
            InetSocketAddress subscriberAddr = new InetSocketAddress (
                receivedData.getAddress().getAddress(),
                advertisement.getSubscriberAddress().getPort());
            advertisement.setSubscriberAddress(subscriberAddr);
            advertisement.setClientAddress(receivedData.getAddress());

            eventServer.processReceivedAdvertisement (advertisement);
            return ;
        }


    }
}

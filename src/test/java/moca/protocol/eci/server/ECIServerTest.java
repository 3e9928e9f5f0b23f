/*
 * Tests an event server end to end over real sockets. Each test starts a server on a free address,
 * with listeners that queue the subscriptions and errors it reports, and a UDP subscriber helper
 * built with that address. Tests send requests by UDP through the helper or by TCP through a
 * TCPConnection. They then wait with timeouts for the queued callbacks, the replies or events, or
 * for silence.
 */
package moca.protocol.eci.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import moca.protocol.net.TCPConnection;
import moca.util.eci.Advertisement;
import moca.util.eci.AdvertisementReply;
import moca.util.eci.DataMessage;
import moca.util.eci.ECIConstants;
import moca.util.eci.Event;
import moca.util.eci.EventProperties;
import moca.util.eci.SubscriberStatusReply;
import moca.util.eci.SubscriberStatusRequest;
import moca.util.eci.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ECIServerTest
{
  InetSocketAddress address;
  ECIServer server;
  UDPSubscriber subscriber;
  /**
   * Blocking queues are filled from server callbacks, so a test can wait up to a timeout with poll
   * instead of sleeping.
   */
  LinkedBlockingQueue subscriptions = new LinkedBlockingQueue();
  LinkedBlockingQueue errors = new LinkedBlockingQueue();

  @Before
  public void setUp() throws Exception
  {
    address = UDPSubscriber.freeAddress();
    server = new ECIServer(address);
    // Each listener only queues what it is handed, so a poll on these queues tells a test that the
    // server has processed a request.
    server.addSubscriptionListener(subscriptions::add);
    server.addErrorListener(errors::add);
    subscriber = new UDPSubscriber(address);
  }

  @After
  public void tearDown() throws Exception
  {
    server.freeResources();
    // The subscriber's socket is closed apart from the server, so its port is released as well.
    subscriber.socket.close();
  }

  /**
   * Waits up to five seconds for the subscription listener, so later steps run only after the
   * server has handled the request; the assertion fails if it never fires, for unsubscribing too.
   */
  Subscription subscribe(Integer protocol, Integer actionType) throws Exception
  {
    Subscription subscription = new Subscription("room1", protocol);
    subscription.setActionType(actionType);
    subscriber.send(subscription);
    assertNotNull(subscriptions.poll(5, TimeUnit.SECONDS));
    return subscription;
  }

  SubscribedClient subscribedClient()
  {
    // The lookup takes the host and port as text, with the port taken from the subscriber's own
    // address.
    return server.getSubscribedClient("127.0.0.1", String.valueOf(subscriber.address().getPort()));
  }

  @Test
  public void startAndStop() throws Exception
  {
    // The server from setUp still holds the port, so a second bind must fail with IOException;
    // after freeResources the same address binds again, which shows the port was released.
    try {
      new ECIServer(address);
      fail("the port is taken");
    } catch(IOException expected) {
    }
    try {
      new ECIServer(null);
      fail("no address");
    } catch(IllegalArgumentException expected) {
    }
    server.freeResources();
    server = new ECIServer(address);
  }

  @Test
  public void udpSubscriberGetsPublishedEvent() throws Exception
  {
    subscribe(ECIConstants.UDP, ECIConstants.SUBSCRIBE);
    server.publish("room1", "hello");
    Event event = (Event)subscriber.receive(5000);
    // The Request constructor upper-cases the subject, so "room1" comes back as "ROOM1".
    assertEquals("ROOM1", event.getSubject());
    assertEquals("hello", event.getData());
  }

  @Test
  public void tcpSubscriberGetsEventOfDataMessageSentByTcp() throws Exception
  {
    // A TCP listener on a free port stands in for the subscriber, and the five-second timeout
    // makes accept fail rather than hang.
    ServerSocket listener = new ServerSocket(0, 5, address.getAddress());
    listener.setSoTimeout(5000);
    Subscription subscription = new Subscription("room1", ECIConstants.TCP);
    // The subscriber address is set explicitly, because events go to this listener, not back over
    // the connection.
    subscription.setSubscriberAddress(new InetSocketAddress(address.getAddress(), listener.getLocalPort()));
    TCPConnection connection = new TCPConnection();
    connection.open(address);
    connection.send(subscription);
    assertNotNull(subscriptions.poll(5, TimeUnit.SECONDS));
    connection.send(new DataMessage("room1", "by tcp"));
    connection.close();

    Socket socket = listener.accept();
    // The event comes on a new connection opened toward the listener, as one serialized object.
    Event event = (Event)new ObjectInputStream(socket.getInputStream()).readObject();
    assertEquals("by tcp", event.getData());
    socket.close();
    listener.close();
  }

  @Test
  public void messageHoldingAnotherClassIsRefused() throws Exception
  {
    subscribe(ECIConstants.UDP, ECIConstants.SUBSCRIBE);
    // SERIAL_FILTER ends with !*, and java.io.File is not in its list, so both messages are
    // refused and nothing arrives within 500 ms.
    subscriber.send(new DataMessage("room1", new File("by udp")));
    TCPConnection connection = new TCPConnection();
    connection.open(address);
    connection.send(new DataMessage("room1", new File("by tcp")));
    connection.close();
    assertNull(subscriber.receive(500));

    // A message holding only a String still passes afterwards, so the refusals did not stop the
    // server.
    subscriber.send(new DataMessage("room1", "hello"));
    assertEquals("hello", ((Event)subscriber.receive(5000)).getData());
  }

  @Test
  public void unsubscribedClientGetsNoMoreEvents() throws Exception
  {
    subscribe(ECIConstants.UDP, ECIConstants.SUBSCRIBE);
    assertEquals(1, server.getAllSubjects().length);
    subscribe(ECIConstants.UDP, ECIConstants.UNSUBSCRIBE);
    assertEquals(0, server.getAllSubjects().length);
    server.publish("room1", "hello");
    assertNull(subscriber.receive(500));
  }

  @Test
  public void statusRequestIsAnswered() throws Exception
  {
    subscribe(ECIConstants.UDP, ECIConstants.SUBSCRIBE);
    subscriber.send(new SubscriberStatusRequest("room1", ECIConstants.UDP));
    SubscriberStatusReply reply = (SubscriberStatusReply)subscriber.receive(5000);
    assertEquals(Boolean.TRUE, reply.getIsSubscribed());
    assertEquals("ROOM1", reply.getSubscription().getSubject());

    subscriber.send(new SubscriberStatusRequest("room2", ECIConstants.UDP));
    reply = (SubscriberStatusReply)subscriber.receive(5000);
    assertEquals(Boolean.FALSE, reply.getIsSubscribed());
    assertNull(reply.getSubscription());
  }

  @Test
  public void unreachableTcpSubscriberIsReportedToErrorListener() throws Exception
  {
    /* no TCP listener stands at the subscriber's port */
    subscribe(ECIConstants.TCP, ECIConstants.SUBSCRIBE);
    server.publish("room1", "hello");
    // The failed TCP delivery is expected to reach the error listener as an IOException.
    assertTrue(errors.poll(5, TimeUnit.SECONDS) instanceof IOException);
  }

  @Test
  public void publishRejectsMissingArguments()
  {
    try {
      server.publish(null, "hello");
      fail("no subject");
    } catch(IllegalArgumentException expected) {
    }
    try {
      server.publish("room1", null);
      fail("no data");
    } catch(IllegalArgumentException expected) {
    }
    try {
      // Empty event properties count as missing, just as a null subject or null data does.
      server.publish("room1", new EventProperties(), "hello");
      fail("no event properties");
    } catch(IllegalArgumentException expected) {
    }
  }

  @Test
  public void advertisementIsAnsweredAndRefreshesConfirmation() throws Exception
  {
    subscribe(ECIConstants.UDP, ECIConstants.SUBSCRIBE);
    // A confirmation time of zero is stale, so isValidated can only hold if the Advertisement
    // refreshed it.
    subscribedClient().setLastConfirmationTime(0);
    subscriber.send(new Advertisement());
    assertEquals(Boolean.TRUE, ((AdvertisementReply)subscriber.receive(5000)).getHasValidSubscriptions());
    assertTrue(subscribedClient().isValidated());

    subscribe(ECIConstants.UDP, ECIConstants.UNSUBSCRIBE);
    subscriber.send(new Advertisement());
    assertEquals(Boolean.FALSE, ((AdvertisementReply)subscriber.receive(5000)).getHasValidSubscriptions());
  }

  @Test
  public void unconfirmedClientIsDroppedByNextPublish() throws Exception
  {
    subscribe(ECIConstants.UDP, ECIConstants.SUBSCRIBE);
    // 1000 * 60 * 5 = 300000 ms, a confirmation five minutes old, which the next publish is
    // expected to treat as expired: no event, no client record and no subscriptions left.
    subscribedClient().setLastConfirmationTime(System.currentTimeMillis() - 1000L * 60L * 5L);
    server.publish("room1", "hello");
    assertNull(subscriber.receive(500));
    assertNull(subscribedClient());
    assertEquals(0, server.getClientSubscriptionsNumber("ROOM1"));
  }
}

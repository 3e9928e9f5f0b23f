/*
 * Tests content-filtered publishing of an ECIServer over UDP. Each test starts a server on a free
 * local port with one subscriber socket, registers subscriptions carrying SQL expressions,
 * publishes attribute sets to subject room1 and checks which notices the expression subscription
 * receives. A subscription without expression is registered last in every test, so its event marks
 * the end of a publication's notices. The server's subscription listener feeds a queue that
 * subscribe waits on, so publishing starts only after the server has taken each subscription.
 */
package moca.protocol.eci.server;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import moca.util.eci.Attributes;
import moca.util.eci.ECIConstants;
import moca.util.eci.Event;
import moca.util.eci.EventProperties;
import moca.util.eci.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Content-filtered publishing on the MariaDB database that db/setup.sh prepares.
 */
public class ExpressionTest
{
  ECIServer server;
  UDPSubscriber subscriber;
  /**
   * Each subscription the server accepts lands here, and subscribe polls one entry per request to
   * confirm the server holds it.
   */
  LinkedBlockingQueue subscriptions = new LinkedBlockingQueue();

  @Before
  public void setUp() throws Exception
  {
    InetSocketAddress address = UDPSubscriber.freeAddress();
    server = new ECIServer(address, true);
    server.addSubscriptionListener(subscriptions::add);
    subscriber = new UDPSubscriber(address);
  }

  @After
  public void tearDown() throws Exception
  {
    server.freeResources();
    subscriber.socket.close();
  }

  void subscribe(String expression, Boolean notifyNegation, Integer limit) throws Exception
  {
    Subscription subscription = new Subscription("room1", ECIConstants.UDP);
    subscription.setSQLExpression(expression);
    subscription.setNotifyNegation(notifyNegation);
    subscription.setNotificationsLimit(limit);
    subscriber.send(subscription);
    assertNotNull(subscriptions.poll(5, TimeUnit.SECONDS));
  }

  /**
   * Publishes the attributes and waits for the event of the subscription without expression,
   * the last one of the subject, so the publication is done.
   * @return the expressionNegation of each event of the expression subscription before it.
   */
  Vector publish(Attributes[] attributes) throws Exception
  {
    EventProperties properties = new EventProperties();
    for(int i = 0; i < attributes.length; i++)
      properties.addAtribute(attributes[i]);
    server.publish("room1", properties, "data");

    Vector negations = new Vector();
    Event event = null;
    // A receive timeout yields null, so the cast and getSubscription call throw and fail the test
    // instead of looping forever.
    while( (event = (Event)subscriber.receive(5000)).getSubscription().getSQLExpression() != null )
      negations.add(event.getExpressionNegation());
    return negations;
  }

  Vector publishTemp(int temp) throws Exception
  {
    return publish(new Attributes[] { new Attributes("temp", "INT", temp) });
  }

  @Test
  public void limitAndNegationFollowTheExpression() throws Exception
  {
    subscribe("temp > 30", Boolean.TRUE, 2);
    subscribe(null, Boolean.FALSE, ECIConstants.INFINITE);

    assertEquals(Arrays.asList(ECIConstants.NORMAL), publishTemp(35));
    assertEquals(Arrays.asList(ECIConstants.NORMAL), publishTemp(36));
    // The limit of 2 is used up by 35 and 36, so this third match gets no notice. The drop to 20
    // sends the negation notice, and 40 is notified again.
    assertEquals(Arrays.asList(), publishTemp(37));
    assertEquals(Arrays.asList(ECIConstants.NEGATION), publishTemp(20));
    assertEquals(Arrays.asList(ECIConstants.NORMAL), publishTemp(40));
  }

  @Test
  public void textPropertyPublishedLaterIsStoredAsNewColumn() throws Exception
  {
    // The SQL literals hold O'Brien through the doubled quote and C:\data through the escaped
    // backslash, matching the Java values published below.
    subscribe("owner IN ('O''Brien', 'C:\\\\data')", Boolean.FALSE, ECIConstants.INFINITE);
    subscribe(null, Boolean.FALSE, ECIConstants.INFINITE);

    // No owner value has been published yet, so the expression matches nothing.
    assertEquals(Arrays.asList(), publishTemp(35));
    assertEquals(Arrays.asList(ECIConstants.NORMAL), publish(new Attributes[] {
      new Attributes("temp", "INT", 35), owner("O'Brien") }));
    /* no negation notice was asked for */
    assertEquals(Arrays.asList(), publish(new Attributes[] { owner("Smith") }));
    assertEquals(Arrays.asList(ECIConstants.NORMAL), publish(new Attributes[] { owner("O'Brien") }));
    assertEquals(Arrays.asList(ECIConstants.NORMAL), publish(new Attributes[] { owner("C:\\data") }));
  }

  @Test
  public void updateWithoutPropertiesClearsTheRow() throws Exception
  {
    subscribe(null, Boolean.FALSE, ECIConstants.INFINITE);
    // The result is ignored: the call only waits until temp 35 has been published.
    publishTemp(35);
    Statement stmt = DBAdministration.getObjectStatement();
    DBAdministration dbAdm = new DBAdministration();
    assertTrue(dbAdm.updateDB(stmt, "ROOM1", new EventProperties()));
    // After the empty update, the query finds no row with temp set.
    assertFalse(dbAdm.dbQuery(stmt, "ROOM1", "temp IS NOT NULL"));
    stmt.close();
  }

  Attributes owner(String name)
  {
    return new Attributes("owner", "VARCHAR(64)", name);
  }
}

package moca.protocol.eci.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import moca.util.eci.Subscription;
import moca.util.listenermanager.MessageListener;

import org.apache.log4j.BasicConfigurator;

/**
 * Starts an <CODE>ECIServer</CODE> on 127.0.0.1 and the port given as first argument,
 * for TCP and UDP, and publishes each line typed on standard input,
 * <CODE>SUBJECT rest of the line</CODE>, until the input ends.
 * A second argument <CODE>expression</CODE> makes the server expression based.
 */
public class ECIServerExample
{

public static void main(String[] args) throws Exception
{
  BasicConfigurator.configure();
  ECIServer server = new ECIServer(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])),
                                   args.length > 1 && args[1].equals("expression"));

  server.addSubscriptionListener(new SubscriptionListener() {
    public void onReceiveSubscription(Subscription subscription)
    {
      System.out.println(new StringBuffer("Subscription to ").append(subscription.getSubject())
                         .append(" from ").append(subscription.getSubscriberAddress()).toString());
    }
  });
  server.addErrorListener(new MessageListener() {
    public void onReceiveData(Object data)
    {
      System.out.println(new StringBuffer("Error: ").append(data).toString());
    }
  });

  BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
  String line = null;
  while( (line = input.readLine()) != null )
  {
    String[] words = line.trim().split(" ", 2);
    if(words.length == 2)
      server.publish(words[0], words[1]);
  }
  server.freeResources();
}

}

package moca.protocol.eci.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import moca.util.eci.Attributes;
import moca.util.eci.EventProperties;
import moca.util.eci.Subscription;
import moca.util.listenermanager.MessageListener;

import org.apache.log4j.BasicConfigurator;

/**
 * Starts an <CODE>ECIServer</CODE> on 127.0.0.1 and the port given as first argument,
 * for TCP and UDP, and publishes each line typed on standard input,
 * <CODE>SUBJECT rest of the line</CODE>, until the input ends.
 * A second argument <CODE>expression</CODE> makes the server expression based; each word
 * <CODE>name=number</CODE> of the line is then published as an event property.
 */
public class ECIServerExample
{

public static void main(String[] args) throws Exception
{
  BasicConfigurator.configure();
  boolean isEXPRESSION_BASED = args.length > 1 && args[1].equals("expression");
  ECIServer server = new ECIServer(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])),
                                   isEXPRESSION_BASED);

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
    if(words.length < 2)
      continue;
    if(!isEXPRESSION_BASED)
    {
      server.publish(words[0], words[1]);
      continue;
    }
    EventProperties properties = new EventProperties();
    String[] pairs = words[1].split(" ");
    try
    {
      for(int i = 0; i < pairs.length; i++)
      {
        String[] pair = pairs[i].split("=", 2);
        if(pair.length == 2)
          properties.addAtribute(new Attributes(pair[0], "DOUBLE", Double.valueOf(pair[1])));
      }
      server.publish(words[0], properties, words[1]);
    }
    catch(IllegalArgumentException e)
    {
      System.out.println(new StringBuffer("Not published: ").append(e.getMessage()).toString());
    }
  }
  server.freeResources();
}

}

package moca.protocol.eci.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import moca.protocol.net.sync.udp.UDPDatagram;
import moca.util.eci.Request;

/**
 * A subscriber's UDP socket on 127.0.0.1: sends requests to a server and reads what comes back.
 */
class UDPSubscriber
{
  final DatagramSocket socket;
  final InetSocketAddress server;

  UDPSubscriber(InetSocketAddress server) throws IOException
  {
    this.server = server;
    socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
  }

  InetSocketAddress address()
  {
    return (InetSocketAddress)socket.getLocalSocketAddress();
  }

  /** Sends a request naming this socket as the subscriber. */
  void send(Request request) throws IOException
  {
    request.setSubscriberAddress(address());
    byte[] data = UDPDatagram.convertObjectToByteArray(request);
    socket.send(new DatagramPacket(data, data.length, server));
  }

  /** @return the next object received within the given time, or null. */
  Object receive(int millis) throws Exception
  {
    DatagramPacket packet = new DatagramPacket(new byte[9216], 9216);
    socket.setSoTimeout(millis);
    try {
      socket.receive(packet);
    } catch(SocketTimeoutException e) {
      return null;
    }
    return UDPDatagram.convertBytesArrayToObject(Arrays.copyOf(packet.getData(), packet.getLength()));
  }

  static InetSocketAddress freeAddress() throws IOException
  {
    ServerSocket socket = new ServerSocket(0);
    socket.close();
    return new InetSocketAddress("127.0.0.1", socket.getLocalPort());
  }
}

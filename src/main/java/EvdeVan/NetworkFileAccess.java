/*
 * Puts datagram socket setup, packet buffer assignment, stream socket timeout and linger options,
 * and file lookup behind one interface, so callers reach java.net and java.io through an
 * implementation. File lookups report failure as ArchiveException, while the socket and file
 * openers throw IOException.
 */
package EvdeVan;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Abstracts socket and file operations.
 */
interface NetworkFileAccess
{
  // java.net.DatagramSocket

  boolean isSocketOpen(DatagramSocket socket);

  DatagramSocket createDatagramSocket(InetAddress hostAddress, int hostPort, boolean ignoreDuplicates) throws IOException;

  /**
   * Only unchecked exceptions are declared, so callers are not forced to catch anything here.
   */
  void connectDatagramSocket(DatagramSocket socket, InetAddress hostAddress, int hostPort) throws IllegalArgumentException, SecurityException;

  void setDatagramTimeout(DatagramSocket socket, int milliseconds) throws SocketException;

  void setDatagramBufferSize(DatagramSocket socket, int bufferSize) throws SocketException;

  // java.net.DatagramPacket

  void setPacketData(DatagramPacket packet, byte[] data, int offset, int size);

  // java.net.Socket

  void configureSocketTimeout(Socket socket, int milliseconds) throws SocketException;

  /**
   * Linger is given in seconds, unlike the millisecond timeouts above.
   */
  void configureSocketLinger(Socket socket, int seconds) throws SocketException;

  // File access

  File getDefaultFile() throws ArchiveException;

  File getFile(String fileName) throws ArchiveException;

  File[] listRoots();

  RandomAccessFile openRandomAccessFile(String fileName, long fileSize) throws IOException;
}

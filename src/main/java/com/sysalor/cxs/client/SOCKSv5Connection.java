package com.sysalor.cxs.client;

import com.sysalor.cxs.util.NoConnectException;
import com.sysalor.cxs.util.NotAllowedException;
import com.renriza.mobilesdk.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Connection to a destination host through a SOCKSv5 proxy.
 * Connecting and authentication are not implemented here; those methods are empty.
 */
public class SOCKSv5Connection
{
	  //=============================================================================================
	  // Constants
	  //=============================================================================================

	  // Current SOCKSv5 protocol version
	  public final static byte VER5                   = (byte)0x05;

	  // Current SOCKSv4 protocol version
	  public final static byte VER4                   = (byte)0x04;

	  // ATYP types allowed by the protocol
	  public final static byte IPV4_ADDR              = (byte)0x01;
	  public final static byte DOMAIN_NAME            = (byte)0x03;
	  public final static byte IPV6_ADDR              = (byte)0x04;
	  public final static String[] ATYPS              = {"n/a","IPV4_ADDR","n/a","DOMAIN_NAME","IPV6_ADDR"};

	  // Cpmmand types allowed by the protocol
	  public final static byte CMD_CONNECT            = (byte)0x01;
	  public final static byte CMD_BIND               = (byte)0x02;
	  public final static byte CMD_UDP_ASSOCIATE      = (byte)0x03;

	  // Methods constants
	  public final static byte NO_AUTH                = (byte)0x00;
	  public final static byte GSS_AUTH               = (byte)0x01;
	  public final static byte PLAIN_AUTH             = (byte)0x02;
	  public final static String[] AUTHS              = {"NO_AUTH","GSS_AUTH","PLAIN_AUTH"};

	  // Server return messages
	  public final static byte SUCCESS                = (byte)0x00; // succeeded
	  public final static byte FAILURE                = (byte)0x01; // general SOCKS server failure
	  public final static byte NOT_ALLOWED            = (byte)0x02; // connection not allowed by ruleset
	  public final static byte NET_UNREACHABLE        = (byte)0x03; // Network unreachable
	  public final static byte HOST_UNREACHABLE       = (byte)0x04; // Host unreachable
	  public final static byte CONNECTION_REFUSED     = (byte)0x05; // Connection refused
	  public final static byte TTL_EXPIRED            = (byte)0x06; // TTL expired
	  public final static byte CMD_NOT_SUPPORTED      = (byte)0x07; // Command not supported
	  public final static byte ADDRTYPE_NOT_SUPPORTED = (byte)0x08; // Address type not supported
	  public final static String[] MESSAGES =
	  new String[]{
	    "succeeded",
	    "general SOCKS server failure",
	    "connection not allowed by ruleset",
	    "network unreachable",
	    "host unreachable",
	    "connection refused",
	    "TTL expired",
	    "command not supported",
	    "address type not supported"
	    };

	  public final static byte NO_ACCEPTIBLE_METHOD   = (byte)0x81; // Internal message

	  //=============================================================================================
	  // Data members
	  //=============================================================================================

	  protected boolean _isConnected = false;

	  private Socket socket = null;
	  private DataInputStream inputStream = null;
	  private DataOutputStream outputStream = null;

	  //=============================================================================================
	  // Constructor
	  //=============================================================================================

	  /**
	   * Specify SOCKSv5 connection details
	   *
	   * @param internal_server  SOCKSv5 proxy host
	   * @param internal_port    SOCKSv5 proxy port
	   * @param externalHost     host to connect to via the SOCKSv5 proxy
	   * @param external_port    port to connect to on the external host
	   */
	  public
	  SOCKSv5Connection (
	    final String internal_server,
	    final int    internal_port,
	          String externalHost,
	    final int    external_port )
	  {
	  }

	  //=============================================================================================
	  // Public methods
	  //=============================================================================================

	  /**
	   * Set authentication parameters
	   */
	  public void
	  setAuth ()
	  {
	  }

	  /**
	   * Set authentication parameters
	   *
	   * @param userID Stringuserid
	   * @param passwd Stringpassword
	   */
	  public void
	  setAuth (String userID, String passwd)
	  {
	  }

	  /**
	   * Set authentication parameters
	   *
	   * @param auth String    specifies the type of authentication
	   */
	  public void
	  setAuth (final String auth)
	  {
	  }

	
      public void SOCKSv5Connect () throws UnknownHostException, IOException, NotAllowedException
      {

      }
		
	
	/**
	 * Closes SOCKSv5 connection
	 *
	 * @exception NoConnectException
	 */
	public void
	SOCKSv5Close () throws NoConnectException
	{
		_isConnected = false;
		closeStreams();
	}

	/**
	 * Allows Application to read from this connection.
	 * In reality it returns the DataInputStream of the socket to the server.
	 */
	public DataInputStream
	getDataInputStream () throws NoConnectException
	{
		if (! _isConnected)
			throw new NoConnectException("Error - SOCKSv5 connection doesn't exist");

		return inputStream;
	}

	/**
	 * Allows Application to write to this connection.
	 * In reality it returns the DataOutputStream of the socket to the server.
	 */
	public DataOutputStream
	getDataOutputStream () throws NoConnectException
	{
		if (! _isConnected)
			throw new NoConnectException("Error - SOCKSv5 connection doesn't exist");

		return outputStream;
	}

	public InetAddress
	getLocalAddress ()
	{
		return (! _isConnected) ? null : socket.getLocalAddress();
	}

	public InetAddress
	getIntSOCKSv5Address ()
	{
		return (! _isConnected) ? null : socket.getInetAddress();
	}

	public InetAddress
	getExtSOCKSv5Address ()
	{
		return null;
	}

	public int
	getLocalPort ()
	{
		return (! _isConnected) ? -1 : socket.getLocalPort();
	}

	public int
	getIntSOCKSv5Port ()
	{
		return (! _isConnected) ? -1 : socket.getPort();
	}

	public int
	getExtSOCKSv5Port ()
	{
		return -1;
	}

	public	boolean isConnected () { return _isConnected; }

	//=============================================================================================
	// Implementation
	//=============================================================================================

	private void closeStreams()
	{
		try
		{
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();
		}
		catch (IOException io)
		{
			LogUtils.println (io.getMessage());
		}
	}

}//class SOCKSv5Connection

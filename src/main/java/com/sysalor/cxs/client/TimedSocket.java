/*
 * Opens a TCP socket, plain or TLS, as the task that TimeoutHandler.start runs on its own thread,
 * so a caller can give up on a connect that hangs. The host-name constructor can request TLS. The
 * InetAddress constructor always yields a plain socket because useSsl stays false. Any failure is
 * thrown out of execute and passed back to the caller of start.
 */
package com.sysalor.cxs.client;

import com.sysalor.cxs.util.SslTrustManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.util.MyStaticObject;

import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TimedSocket extends TimeoutHandler
{
	private String       host;
	private boolean       useSsl = false;
	private int           port;
	private InetAddress   address;

	public TimedSocket (String host, int port, boolean ssl)
	{
		this.host = host;
		this.port = port;
		useSsl = ssl;
	}

	public TimedSocket (InetAddress address, int port)
	{
		this.address     = address;
		this.port        = port;
	}

	@Override
	public Object execute() throws Exception
	{
	  // The TLS path uses host only and ignores address.
	  if (useSsl)
		return executeSSL();

	  if (host != null)
	 	return new Socket (host, port);

	  return new Socket (address,port);
	}

	public Object executeSSL() throws Exception
	{
		SSLSocket cryptSocket;
	
		try
		{
			SSLContext sslContext        = SSLContext.getInstance ("TLS");
			TrustManager [] trustManager = new TrustManager[] {new SslTrustManager(host)};
	
			sslContext.init(null, trustManager, new SecureRandom());
			
			SSLSocketFactory sslsocketfactory = sslContext.getSocketFactory();

			// Resolve the address with the host name attached before creating the socket
			byte[] byteaddr = MyStaticObject.getIpInByteArray(host);
			InetAddress inetaddr = null;

			// A null from the lookup helper falls back to a DNS lookup. Otherwise getByAddress
			// pairs the supplied bytes with host without doing a lookup.
			if ( null == byteaddr )
				inetaddr = InetAddress.getByName(host);
			else
				inetaddr = InetAddress.getByAddress(host, byteaddr);

			LogUtils.println("===== in TimedSocket::executeSSL(): before sslsocketfactory.createSocket(m_host, m_port); m_host=" + host + "; m_port=" + port);

			cryptSocket = (SSLSocket) sslsocketfactory.createSocket(inetaddr, port);
		}
		catch (Exception e)
		{
			LogUtils.println (e.toString());
			// Rethrown after logging so that the executing thread records it as the failure.
			throw e;
		}
		
		return cryptSocket;
	}

	public static void main (String[] argv)
	{
		try
		{
			// Five-second limit; a timeout comes back as the InterruptedException caught below.
			Object obj = new TimedSocket ("cxs-server.example", 4101, true).start (5000);
			Socket s = (Socket)obj;
			LogUtils.println ("succesfully connected to server");
			s.close();
		}
		catch (InterruptedException e)
		{
			LogUtils.println ("timeout");
		}
		catch (Exception e)
		{
			LogUtils.println (e.toString());
		}
	}
}

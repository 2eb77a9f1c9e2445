/*
 * Probes an HTTP or HTTPS server by connecting to /index.html on the given URL's host and port,
 * under TimeoutHandler.start so the attempt can be abandoned after a time limit. execute builds
 * the probe URL and adds either proxy credentials or, when an SSL context object is given,
 * attaches that context by reflection. It then connects and maps failures to
 * ProxyAuthFailedException, CantReachServerException or the original exception. The reflective
 * lookups are kept in static fields shared by all instances.
 */
package com.sysalor.cxs.client;

import com.renriza.mobilesdk.LogUtils;

import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class TimedURLConnection extends TimeoutHandler
{

	private static Method  setSslContextMethod;
	private static Class   httpsConnectionClass = null;
	private static Class   sslContextClass      = null;
	private static Class   paramTypes[]          = new Class[1];

	private String authType, proxyAuth;
	private Object sslContext;
	private URL	   url;
	private boolean printTimeouts = false;

	public TimedURLConnection (URL url, String authtype, String proxyAuth, Object sslContext)
	{
		this.url          = url;
		this.authType     = authtype;
		this.proxyAuth    = proxyAuth;
		this.sslContext   = sslContext;
	}

	public TimedURLConnection (URL url)
	{
		this.url          = url;
	}

	public Object execute() throws Exception
	{
		URLConnection urlConnection = null;
		URL           baseURL       = this.url;
		URL           url;

		if ((sslContext != null) || baseURL.getProtocol().equals("https"))
		{
			url = new URL ("https://" + baseURL.getHost() + (baseURL.getPort() != -1 ? ":" + Integer.toString(baseURL.getPort()) : "") + "/index.html");
		}
		else
		{
			url = new URL ("http://" + baseURL.getHost() + ":" + Integer.toString(baseURL.getPort()) + "/index.html");
		}

		urlConnection = url.openConnection();

		// Credentials go in headers only without an SSL context; with one, proxy authentication
		// failures are read from the exception text below.
		if (proxyAuth != null && sslContext == null)
		{
			if (url.getProtocol().equals("https"))
				urlConnection.setRequestProperty("Https-Proxy-Authorization", proxyAuth);
			else
				urlConnection.setRequestProperty("Proxy-Authorization", proxyAuth);
		}

		if (sslContext != null)
		{
			try
			{
				// The instance is seeded with the current time in milliseconds through
				// java.util.Random.setSeed, then installed as the context's random generator
				// before the context is attached.
				Object  sr     = Class.forName("com.sysalor.cxs.client.CXSSecureRandom").newInstance();
				Class[] sargs  = new Class[1];
				Class   randomClass = Class.forName("java.util.Random");
				sargs[0] = long.class;
				Method  method = randomClass.getMethod("setSeed", sargs);
				Object[] vargs = new Object[1];
				vargs[0] = new Long (System.currentTimeMillis());
				method.invoke (sr, vargs);
				Class   contextClass = Class.forName("iaik.security.ssl.SSLContext");
				sargs[0] = Class.forName("java.security.SecureRandom");
				Method  rgm    = contextClass.getMethod("setRandomGenerator", sargs);
				vargs[0] = sr;
				rgm.invoke (sslContext, vargs);

				httpsConnectionClass = Class.forName("iaik.protocol.https.HttpsURLConnection");
				Class   sslContextType = Class.forName("iaik.security.ssl.SSLContext");

				paramTypes[0]        = sslContextType;
				setSslContextMethod  = httpsConnectionClass.getMethod("setSSLContext", paramTypes);
			}
			catch (Exception e)
			{
				// Any reflection failure, including a missing class, is reported with this one
				// message.
				throw new Exception ("Cannot load SSLContext module");
			}
			setSslContextMethod.invoke(urlConnection, new Object[] { sslContext });
		}

		urlConnection.setRequestProperty("Pragma",         "no-cache");
		urlConnection.setRequestProperty("Connection", "Close");

		try
		{
			urlConnection.connect();

            // Status 407 means the proxy rejected the credentials.
            if (((HttpURLConnection)urlConnection).getResponseCode() == 407)
                throw new ProxyAuthFailedException("wrong user or password");
        }
		catch (InterruptedIOException e)
		{
			// Timeouts pass through unchanged, so they are not turned into a reachability error.
			throw e;
		}
		catch (Exception e)
		{
			if (e instanceof ProxyAuthFailedException)
				throw e;

			if (e.getMessage().indexOf("response code: 407") != -1)
				throw new ProxyAuthFailedException("wrong user or password");

			// Unless the proxySet system property is "true", any remaining failure is reported as
			// the server being unreachable.
			if (!"true".equals (System.getProperties().get ("proxySet")))
				throw new CantReachServerException();

			if (sslContext != null)
			{
				if (e.getMessage().indexOf ("Proxy responded") != -1)
					throw new CantReachServerException();

				if (e.getMessage().indexOf ("Proxy authentication failed") != -1)
					throw new ProxyAuthFailedException("wrong user or password");
			}

			if (printTimeouts)
				LogUtils.println("TimedURLConnection: " + e + " thrown as JAVA's socket timeout, connection can't be established. It is given up and resource should be released.");

			throw e;
		}
		finally
		{
			// Release the connection's resources
			try {((HttpURLConnection)urlConnection).disconnect();} catch (Exception e) {}
		}

		// The finally block has already disconnected this connection, so the returned object shows
		// that the server answered rather than giving an open stream.
		return urlConnection;
	}

	public void setIsReturned(boolean isReturned)
	{
		// When true, failures that reach the final rethrow in execute are logged first.
		this.printTimeouts = isReturned;
	}

	public static void main (String[] argv)
	{
		try
		{
			Properties props = System.getProperties();
			// Sets a proxy through system properties so that execute's proxy-specific error
			// mapping applies.
			props.put ("proxySet", "true");
			props.put ("http.proxyHost",  "203.0.113.200");
			props.put ("http.proxyPort",  "8080");
			System.setProperties(props);

			URL url = new URL (argv[0]);
			TimedURLConnection t = new TimedURLConnection (url, "NULL", null, null);
			Object obj = t.start (5000);
			URLConnection s = (URLConnection)obj;

			LogUtils.println ("succesfully connected to server " + argv[0]);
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

/*
 * Connects a client to a CXS server over one of three transports chosen by the constructor: a
 * direct TCP socket (plain or secure), a SOCKS v5 tunnel, or HTTP requests through an optional
 * proxy. Callers construct the object, call the set...Auth method that matches the declared auth
 * type, call CXNETConnect, exchange CxnetParser messages through the write and read methods, and
 * finish with CXNETClose. Every operation branches on _connectType. DIRECT and SOCKS stream
 * messages over one persistent socket, while HTTP opens a URLConnection per message to a
 * per-operation URL. Multi-read keeps the response stream of an init request open in
 * httpResponseStream for later reads. Proxy, timeout and proxy-credential settings are written
 * into JVM-wide system properties, so they affect other URL connections in the same process.
 */
package com.sysalor.cxs.client;

import com.sysalor.cxs.util.AuthNotSetException;
import com.sysalor.cxs.util.CXSError;
import com.sysalor.cxs.util.ConResetByPeerException;
import com.sysalor.cxs.util.CxnetParser;
import com.sysalor.cxs.util.NoConnectException;
import com.sysalor.cxs.util.NotAllowedException;
import com.renriza.im.ConnectionManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Random;

/**
 * This class provides a simple way to connect to a CXS Server.
 * CXNETConnection hides the Http connection/Socks connection/ Direct connection
 * details from the connecting application.
 */
public class CXNETConnection {

	private URLConnection urlConnection;
	/**
	 * Template message that is cloned for every multi-read request; CXNETMultiRead dereferences
	 * it, so setCxnetGetData must be called before any multi-read.
	 */
	private CxnetParser cxnetGetData;
	/**
	 * Set when the direct-mode URL contains "https"; passed with host and port to TimedSocket when
	 * the socket is opened.
	 */
	private boolean secure;
	private String targetUrl;
	/**
	 * When true, HTTP reads and writes go through timeoutExchange, which bounds each exchange by a
	 * time limit; otherwise httpExchange runs directly on the caller's thread.
	 */
	private boolean timeoutHandle;
	/**
	 * Gates diagnostic logging through LogUtils; setTimeoutHandle also reads it when deciding
	 * whether to set JDK default timeouts.
	 */
	private boolean printable;
	private int port;

	/**
	 * Retry policy for direct socket writes and reads, loaded from the .creox2 properties file
	 * with defaults of 1000 ms between tries and 5 tries.
	 */
	private long reconnectInterval;
	private int reconnectTimes;

	/**
	 * Cached reflective handle to the provider's setSSLContext method, shared by all instances and
	 * resolved on first use in openHttpConnection.
	 */
	private static Method setSslContextMethod;

	/**
	 * One of NULL, DIRECT, SOCKS or HTTP; it selects the branch in every connect, read, write and
	 * close method.
	 */
	protected String _connectType = "NULL";
	protected boolean _isConnected = false;
	/**
	 * Mechanism declared at construction; each set...Auth method checks it before accepting
	 * credentials.
	 */
	protected String _authType = "NULL";
	protected boolean _isAuthSet = false;
	protected boolean _isAuth = false;
	private InetAddress address = null;
	private String host = null;
	private Socket socket = null;
	private DataInputStream inputStream = null;
	private DataOutputStream outputStream = null;

	/**
	 * Per-operation counters indexed like operationNames; timeoutExchange increments openAttempts
	 * on every call and failedAttempts on each timeout.
	 */
	private int[] openAttempts = { 0, 0, 0, 0, 0, 0, 0 };
	private int[] failedAttempts = { 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Request kinds: a write sends a request and reads one reply on a fresh connection, an open
	 * does the same but keeps the reply stream, and a read parses the next message from that kept
	 * stream.
	 */
	private final int modeWrite = 0;
	private final int modeOpen = 1;
	private final int modeRead = 2;
	/**
	 * Maps each operation index (0 Write through 6 MultiReadOn) to its request kind; only index 5
	 * opens and only index 6 reads from the held stream.
	 */
	private final int requestModes[] = { modeWrite, modeWrite, modeWrite, modeWrite, modeWrite, modeOpen, modeRead };
	private final String operationNames[] = { "Write", "WriteBin", "Read", "WriteVideo", "WriteAudio", "MutiReadInit",
			"MultiReadOn" };
	/**
	 * Per-operation endpoint strings and URLs, built once in the HTTP constructor. The string at
	 * an index also serves as the lock object for that index in writeMessage and timeoutExchange.
	 */
	private String urls[];
	private URL urlTargets[];

	/**
	 * Reflection state for the external SSL provider, filled on first use by openHttpConnection
	 * and kept in static fields shared across instances.
	 */
	private static Class<?> httpsConnectionClass = null;
	private static Class<?> sslContextClass = null;
	private static Class<?> setSslContextArgTypes[] = new Class<?>[1];
	private static Object[] setSslContextArgs = new Object[1];

	/**
	 * Provider SSL client context, created in the HTTP constructor for https targets outside
	 * applet and Web Start mode. When it is non-null, openHttpConnection attaches it to every
	 * connection and sets POST.
	 */
	private Object sslContext;
	/**
	 * First session cookie returned by the server, holding only the name=value part; it is
	 * replayed on every later HTTP request.
	 */
	private String cookie = null;
	private boolean secureFlag = false;
	/**
	 * authHeader holds "Basic " plus the Base64 of user:password once setBasicAuth succeeds, and
	 * is sent as a proxy authorization header.
	 */
	private String basicCredentials = null;
	private String authHeader = null;
	/**
	 * SOCKS tunnel and its streams; the streams are taken from the tunnel in CXNETConnect and used
	 * for every SOCKS read and write.
	 */
	private SOCKSv5Connection socksConnection = null;
	private DataInputStream socksInput = null;
	private DataOutputStream socksOutput = null;
	/**
	 * Response stream kept open after a MultiReadInit (index 5) exchange; MultiReadOn (index 6)
	 * parses further messages from it, and a null value makes CXNETMultiRead send a new init.
	 */
	private DataInputStream httpResponseStream;
	private String secondaryAuthType = "NULL";

	/**
	 * In applet mode no SSL provider is loaded, no proxy system properties are touched and no
	 * cookies are captured.
	 */
	private boolean applet = false;

	private String sessionId = null;

	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Set to "true" when the connection is being closed on purpose, so that
	 * read/write failures are not treated as connection losses.
	 */
	private boolean closed = false;

	private boolean ready = true;

	/**
	 * Create a connection metioned above.
	 * 
	 * @param dstURL
	 *            destination URL
	 * @exception java.net.MalformedURLException
	 *                throw the MalformedURLException if the URL is invalid.
	 */
	public CXNETConnection(String dstURL) throws MalformedURLException {

		_connectType = "NULL";
		_isConnected = false;
		_authType = "NULL";
		_isAuthSet = false;
		_isAuth = false;

		int idx = dstURL.indexOf("https");
		if (idx != -1) {

			dstURL = new StringBuffer("http").append(dstURL.substring(5)).toString();
			secure = true;
		}

		URL url = new URL(dstURL);
		host = url.getHost();
		// getPort returns -1 when the URL names no port, and that value goes unchanged to
		// TimedSocket.
		port = url.getPort();

		_connectType = "DIRECT";

		closed = false;

		// Retry settings come from the user's .creox2 file, and absent keys give 1000 ms and 5
		// tries. A non-numeric value makes the parse throw NumberFormatException out of the
		// constructor.
		reconnectInterval = Long.parseLong(getPropertyOrDefault("direct.reconninterval", "1000"));
		reconnectTimes = Integer.parseInt(getPropertyOrDefault("direct.reconntimes", "5"));
	}

	/**
	 * Prepares a SOCKS v5 tunnel, which is opened only by CXNETConnect. Only NO_AUTH, PLAIN_AUTH
	 * and GSS_AUTH are accepted; they are matched by setNullAuth, setPlainAuth and setGssAuth.
	 */
	public CXNETConnection(String socksProxyHost, int socksProxyPort, String socksDstHost, int socksDstPort,
			String authType) throws NotAllowedException {

		_connectType = "NULL";
		_isConnected = false;
		_authType = "NULL";
		_isAuthSet = false;
		_isAuth = false;

		if (!authType.equals("NO_AUTH") && !authType.equals("PLAIN_AUTH") && !authType.equals("GSS_AUTH"))
			throw new NotAllowedException("CXNETConnection: Error - invalid SOCKS proxy authentication mechanism....");

		socksConnection = new SOCKSv5Connection(socksProxyHost, socksProxyPort, socksDstHost, socksDstPort);
		_authType = authType;
		_connectType = "SOCKS";
	}

	public CXNETConnection(String httpProxyHost, String httpProxyPort, String dstURL, String authType, boolean isApplet)
			throws NotAllowedException, MalformedURLException {

		// Delegates with Web Start mode off, so a non-applet https target loads the reflective SSL
		// provider.
		this(httpProxyHost, httpProxyPort, dstURL, authType, isApplet, false);
	}

	public CXNETConnection(String httpProxyHost, String httpProxyPort, String dstURL, String authType,
			boolean isApplet, boolean isWebStart) throws NotAllowedException, MalformedURLException {

		_connectType = "NULL";
		_isConnected = false;
		_authType = "NULL";
		_isAuthSet = false;
		_isAuth = false;
		applet = isApplet;

		// For an https target outside an applet an SSL provider is prepared. Under Web Start
		// CXSJsse is run; otherwise the provider is loaded by reflection and its handler package
		// is registered in java.protocol.handler.pkgs, a JVM-wide setting. A load failure becomes
		// NotAllowedException.
		if (applet == false && dstURL.indexOf("https") != -1) {
			if (isWebStart) {
				CXSJsse jsse = new CXSJsse();
				jsse.run();
			} else {

				try {
					System.getProperties().put("java.protocol.handler.pkgs", "iaik.protocol");
					Class<?> sslContextClass = Class.forName("iaik.security.ssl.SSLClientContext");
					sslContext = sslContextClass.newInstance();

				} catch (Exception ex) {
					throw new NotAllowedException("Cannot load SSLContext module");
				}

			}

		}

		// The HTTP transport accepts only NULL, BASIC or DIGEST.
		if (!authType.equals("NULL") && !authType.equals("BASIC") && !authType.equals("DIGEST"))
			throw new NotAllowedException("CXNETConnection: Error - invalid HTTP proxy authentication mechanism....");

		try {
			targetUrl = dstURL;
			urls = new String[7];
			urls[0] = dstURL + "?W_NOCACHE&1";
			urls[1] = dstURL + "?WB_NOCACHE&2";
			urls[2] = dstURL + "?R_NOCACHE&3";
			urls[3] = dstURL + "?WB_NOCACHE&4";
			urls[4] = dstURL + "?WB_NOCACHE&5";
			urls[5] = dstURL + "?R_NOCACHE&6";
			urls[6] = dstURL + "?R_NOCACHE&6";

			urlTargets = new URL[7];
			for (int i = 0; i < 7; i++)
				urlTargets[i] = new URL(urls[i]);

			// Setup to force the use of HTTP proxy.
			if (!applet) {
				Properties sysProps = System.getProperties();
				if (!isWebStart) {
					sysProps.remove("proxySet");
					sysProps.remove("http.proxyHost");
					sysProps.remove("http.proxyPort");
					sysProps.remove("https.proxyHost");
					sysProps.remove("https.proxyPort");
					sysProps.remove("proxyHost");
					sysProps.remove("proxyPort");
					sysProps.remove("https.proxyUser");
					sysProps.remove("https.proxyPassword");
	
					if (httpProxyHost != null && httpProxyPort != null) {
						sysProps.put("proxySet", "true");
	
						if (dstURL.indexOf("https") != -1) {
							sysProps.put("https.proxyHost", httpProxyHost);
							sysProps.put("https.proxyPort", httpProxyPort);
						} else {
							sysProps.put("http.proxyHost", httpProxyHost);
							sysProps.put("http.proxyPort", httpProxyPort);
						}
					} else {
						sysProps.put("proxySet", "false");
					}
				}

				System.setProperties(sysProps);
			}

			_authType = authType;
			_connectType = "HTTP";
		} catch (MalformedURLException murlex) {
			throw murlex;
		}
	}

	@SuppressWarnings("unused")
	public CXNETConnection(Socket vsocket) throws Exception {

		_connectType = "NULL";
		_isConnected = false;
		_authType = "NULL";
		_isAuthSet = false;
		_isAuth = false;

		address = null;
		host = null;
		socket = null;
		inputStream = null;
		outputStream = null;

		sslContext = null;
		sessionId = null;
		random = new Random(System.currentTimeMillis());
		closed = false;
		ready = true;
		urlConnection = null;
		cxnetGetData = null;
		secure = false;
		targetUrl = null;
		timeoutHandle = false;
		printable = false;

		_connectType = "DIRECT";
		closed = false;

		reconnectInterval = Long.parseLong(getPropertyOrDefault("direct.reconninterval", "1000"));
		reconnectTimes = Integer.parseInt(getPropertyOrDefault("direct.reconntimes", "5"));

		socket = vsocket;

		try {
			inputStream = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
			outputStream = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
		} catch (java.lang.Exception iostex) {
			throw iostex;
		}
		_isConnected = true;
	}

	/**
	 * NULL belongs to the HTTP transport and only marks auth as set, while NO_AUTH belongs to
	 * SOCKS and is forwarded to the tunnel; any other declared type throws.
	 */
	public void setNullAuth() throws AuthNotSetException {

		if (_authType.equals("NULL"))
			_isAuthSet = true;
		else if (_authType.equals("NO_AUTH"))
			socksConnection.setAuth();
		else
			throw new AuthNotSetException(
					"CXNETConnection: Error - NULL or NO_AUTH authentication setting mismatched....");
	}

	/**
	 * Use this method if you will be using Basic Auth
	 * 
	 * @param basicUserId
	 *            The username used to access CXS via Basic Auth
	 * @param basicPasswd
	 *            the password required for this username
	 * @exception AuthNotSetException
	 *                AuthNotSetException thrown if you try to call this when
	 *                you havent specified 'basic' for your authentication method
	 * @exception java
	 *                .lang.Exception General exception for method. This will
	 *                muck with your system.properties
	 */
	public void setBasicAuth(String basicUserId, String basicPasswd) throws AuthNotSetException, java.lang.Exception {

		// Base64 is obtained by reflection on sun.misc.BASE64Encoder. Where that class is absent
		// the exception propagates and _isAuthSet stays false. Example: user "u" and password "p"
		// give the header "Basic dTpw".
		if (!_authType.equals("BASIC"))
			throw new AuthNotSetException("CXNETConnection: Error - BASIC authentication setting mismatched....");

		basicCredentials = basicUserId + ":" + basicPasswd;

		try {
			Class<?> authClass = Class.forName("sun.misc.BASE64Encoder");
			Object base64Encoder = authClass.newInstance();
			@SuppressWarnings("rawtypes")
			Class[] encodeArgTypes = new Class[1];
			encodeArgTypes[0] = Class.forName("[B");
			Method encodeMethod = authClass.getMethod("encode", encodeArgTypes);

			// Get the Base64 reprentation
			Object encodeObj = encodeMethod.invoke(base64Encoder, new Object[] { basicCredentials.getBytes() });
			// Insert basic authentication header for subsequent use
			authHeader = "Basic " + ((String) encodeObj);
		} catch (java.lang.Exception ex) {
			throw ex;
		}

		_isAuthSet = true;
		// For https targets the credentials are also stored in the https.proxyUser and
		// https.proxyPassword system properties, which are visible JVM-wide.
		if (targetUrl.indexOf("https") != -1) {
			Properties sysProps = System.getProperties();
			sysProps.put("https.proxyUser", basicUserId);
			sysProps.put("https.proxyPassword", basicPasswd);
			System.setProperties(sysProps);
		}
	}

	/**
	 * Digest only marks auth as set; openHttpConnection adds no header for it.
	 */
	public void setDigestAuth() throws AuthNotSetException {

		if (!_authType.equals("DIGEST"))
			throw new AuthNotSetException("CXNETConnection: Error - DIGEST authentication setting mismatched....");
		_isAuthSet = true;
	}

	/**
	 * Plain user and password are handed to the SOCKS tunnel for its authentication step.
	 */
	public void setPlainAuth(String plainUserId, String plainPasswd) throws AuthNotSetException {

		if (!_authType.equals("PLAIN_AUTH"))
			throw new AuthNotSetException("CXNETConnection: Error - PLAIN authentication setting mismatched....");

		socksConnection.setAuth(plainUserId, plainPasswd);
	}

	public void setGssAuth() throws AuthNotSetException {

		if (!_authType.equals("GSS_AUTH"))
			throw new AuthNotSetException("CXNETConnection: Error - GSS-API authentication setting mismatched....");
	}

	/**
	 * When neither the timeout path nor logging is on, the JDK's sun.net.client default connect
	 * (10000 ms) and read (15000 ms) timeouts are set process-wide instead. printable is read at
	 * call time, so setPrintable must be called first for it to count.
	 */
	public void setTimeoutHandle(boolean isTimeoutHandle) {
		timeoutHandle = isTimeoutHandle;

		if(timeoutHandle == false && printable == false){
			Properties sysProps = System.getProperties();
			sysProps.put("sun.net.client.defaultConnectTimeout", defaultConnectTimeoutValue);
			sysProps.put("sun.net.client.defaultReadTimeout", defaultReadTimeoutValue);
			System.setProperties(sysProps);
		}
	}

	/**
	 * This COnnects to a CXS. You MUST call this to connect to your server.
	 * 
	 * @exception java.lang.Exception
	 *                General purpose
	 */
	public void CXNETConnect() throws AuthNotSetException, java.lang.Exception {

		CXNETConnect(false);
	}

	public void CXNETConnect(boolean checkValid) throws AuthNotSetException, java.lang.Exception {

		// Direct mode opens a new socket in one attempt and replaces socket and streams;
		// writeMessage and CXNETWriteTalkback call this to reconnect after an I/O error.
		if (_connectType.equals("DIRECT")) {

			if (sslContext == null) {
				establishConnection(1, sslConnectTimeout, 1000);
			} else {
				establishConnection(1, connectTimeout, 1000);
			}

		} else if (_connectType.equals("HTTP")) {

			// HTTP keeps no persistent connection. Connecting clears _isAuthSet, probes the target
			// only when checkValid is set, and discards any held multi-read stream so the next
			// multi-read starts with an init.
			_isAuthSet = false;
			if (applet == false) {
				if (checkValid) {
					if (targetUrl.indexOf("https") != -1) {
						establishConnection(1, sslConnectTimeout, 1000);
					} else {
						establishConnection(1, connectTimeout, 1000);
					}
				}
			}
			if (httpResponseStream != null) {
				try {
					httpResponseStream.close();
				} catch (Exception ex) {
				}
			}
			httpResponseStream = null;
		} else if (_connectType.equals("SOCKS")) {
			// SOCKS negotiates the tunnel first and only then takes its streams, so reads and
			// writes before a successful connect have no streams to use.
			try {
				socksConnection.SOCKSv5Connect();

				socksInput = socksConnection.getDataInputStream();
				socksOutput = socksConnection.getDataOutputStream();
				_isConnected = true;
			} catch (java.lang.Exception ex) {
				throw ex;
			}
		}
	}

	/**
	 * This closes the connection to the CXS system.
	 */
	public void CXNETClose() throws NoConnectException {

		// Closing runs on its own thread and CXNETClose returns at once, so the socket may still
		// be open when it returns. In direct mode closed is set before the streams close, so a
		// blocked read or write treats the failure as intentional and does not reconnect.
		Runnable closeTask = new Runnable() {
			@Override
			public void run() {
				if (CXNETConnection.this._connectType.equals("DIRECT")) {
					try {

						closed = true;

						if (CXNETConnection.this.inputStream != null) {
							CXNETConnection.this.inputStream.close();
						}
						if (CXNETConnection.this.outputStream != null) {
							CXNETConnection.this.outputStream.close();
						}
						if (CXNETConnection.this.socket != null) {
							CXNETConnection.this.socket.close();
						}
						CXNETConnection.this.socket = null;
						CXNETConnection.this._isConnected = false;
					} catch (java.io.IOException ioex) {
					}
				} else if (CXNETConnection.this._connectType.equals("HTTP")) {
					CXNETConnection.this._isConnected = false;
					if (CXNETConnection.this.httpResponseStream != null) {
						try {
							CXNETConnection.this.httpResponseStream.close();
							CXNETConnection.this.httpResponseStream = null;
						} catch (Exception ex) {
						}
					}
				} else if (CXNETConnection.this._connectType.equals("SOCKS")) {
					try {
						CXNETConnection.this.socksConnection.SOCKSv5Close();
						CXNETConnection.this._isConnected = false;
					} catch (Exception ex) {
					}
				}
			}
		};
		//close in a separate thread
		Thread thread = new Thread(closeTask);
		thread.start();
	}

	public CxnetParser CXNETRead(CxnetParser tcp) {
		// Sends tcp to the Read endpoint (index 2, a write-kind request) and returns the reply
		// parsed into a fresh CxnetParser, or null on failure.
		if (timeoutHandle)
			return timeoutExchange(tcp, new CxnetParser(), modeRead);
		else
			return httpExchange(tcp, new CxnetParser(), modeRead);
	}

	/**
	 * Write a message to the CXS.
	 * 
	 * @param tcp
	 *            The Write message you want to send to the CXServer
	 * @return boolean true if it was sent, else returns false.
	 */
	public boolean CXNETWrite(CxnetParser tcp) {
		return writeMessage(tcp, modeWrite);
	}

	/**
	 * Write a byte buffer to the CXS in a WriteBin message
	 * 
	 * @param tcp
	 *            The Write message encoded as binary.
	 * @return boolean true if it was sent, else returns false.
	 */
	public boolean CXNETWriteBin(CxnetParser tcp) {
		// Index 1 selects the WriteBin endpoint; modeOpen equals 1 here, and the request still
		// runs as a write because requestModes[1] is modeWrite.
		return writeMessage(tcp, modeOpen);
	}

	/**
	 * Write video buffer to the CXS server
	 * 
	 * @param tcp
	 *            The Write message containing the video buffer
	 * @return boolean true if it was sent, else returns false.
	 */
	public boolean CXNETWriteVideo(CxnetParser tcp) {
		// Index 3 is the WriteVideo endpoint and runs as a plain write.
		return writeMessage(tcp, modeWrite + 3);
	}

	/**
	 * Write the Audio buffer to CXS.
	 * 
	 * @param tcp
	 *            The Write message containing the audio buffer
	 * @return boolean true if it was sent, else returns false.
	 */
	public boolean CXNETWriteAudio(CxnetParser tcp) {
		// Index 4 is the WriteAudio endpoint and runs as a plain write.
		return writeMessage(tcp, modeWrite + 4);
	}
	
	/**
	 * Write the talk back audio buffer to CXS.
	 * 
	 * @param buffer
	 *            packaged data 
	 * @param size
	 *            number of bytes to write
	 * @return boolean true if it was sent, else returns false.
	 */
	public boolean CXNETWriteTalkback(byte[] buffer, int size) {
		// Writes raw bytes straight to the direct socket, bypassing CxnetParser. outputStream is
		// locked so these bytes do not interleave with writeMessage, and the explicit flush pushes
		// them past the buffered stream.
		boolean received = false;
		for (int i = 0; i < reconnectTimes; i++) {
			try {
				synchronized(outputStream){
				outputStream.write(buffer, 0, size);
				outputStream.flush();
				
				received = true;
				}
			} catch (java.io.IOException ioex) {
				// A failure while not closing tears down the socket, waits reconnectInterval,
				// reconnects and retries. A failure after CXNETClose counts as sent.
				if (!closed) {
					if(printable)
						LogUtils.println("DWrite error - " + ioex.getMessage() + " try " + (i + 1));
					
					try {
						inputStream.close();
						outputStream.close();
						socket.close();

						Thread.sleep(reconnectInterval);
						CXNETConnect();

					} catch (java.lang.Exception ex) {
					}
					continue;
				}
				received = true;
			} catch (java.lang.Exception ex) {
				if(printable)
					LogUtils.println("DWrite: Error - " + ex.getMessage() + ", return false");
			}
			// Every outcome other than a retry returns here after the current attempt.
			return received;
		}
		return true;
	}

	public CxnetParser CXNETMultiRead(CxnetParser tcp) {
		// Multi-read is a two-step HTTP exchange. With no held stream, a clone of cxnetGetData is
		// sent as MultiReadInit (index 5) and the reply stream is kept. Later calls use index 6,
		// which sends nothing and parses the next message from that stream into tcp. A failure
		// clears the stream, so the next call starts again with an init.
		if (httpResponseStream == null)
			if (timeoutHandle)
				return timeoutExchange((CxnetParser) cxnetGetData.clone(), tcp, 5);
			else
				return httpExchange((CxnetParser) cxnetGetData.clone(), tcp, 5);
		else if (timeoutHandle)
			return timeoutExchange((CxnetParser) cxnetGetData.clone(), tcp, 6);
		else
			return httpExchange((CxnetParser) cxnetGetData.clone(), tcp, 6);
	}

	/**
	 * This closes HTTP Multiread operation
	 */
	public void CXNETMultiReadClose() {
		// Drops the held multi-read stream so the next CXNETMultiRead sends a fresh init.
		try {
			if (httpResponseStream != null)
				httpResponseStream.close();
		} catch (Exception ex) {
		}
		httpResponseStream = null;
		_isConnected = false;
	}

	public CxnetParser CXNETRead() {

		// Reads one message from the direct or SOCKS stream into a fresh parser; null means the
		// read failed or the connection was closed.
		CxnetParser tcp = new CxnetParser();

		tcp = CXNETReadSocket(tcp);
		return tcp;
	}

	public CxnetParser CXNETReadSocket(CxnetParser tcp) {

		if (_connectType.equals("DIRECT")) {
			for (int i = 0; i < reconnectTimes; i++) {
				try {
					// Each read blocks for at most 15 seconds, and the caller's previous SO
					// timeout is put back after a successful read.
					int timeout = socket.getSoTimeout();
					socket.setSoTimeout(15000);
					tcp.Read(inputStream);
					// set back original timeout
					socket.setSoTimeout(timeout);
					break;
				} catch (ConResetByPeerException rex) {
					rex.printStackTrace();
					// normally close connection, get out of read
					if (closed) {
						tcp = null;
						break;
					}
					if(printable)
						LogUtils.println("CXNETRead: " + rex + ",try " + (i + 1));
					try {
						inputStream.close();
					} catch (Exception inputEx) {
					}
					try {
						outputStream.close();
					} catch (Exception outputEx) {
					}
					try {
						socket.close();
					} catch (Exception socketEx) {
					}

					// A peer reset while open is not retried here: the application's
					// ConnectionManager relogin and the lost-connection listener take over, and
					// null is returned. Only if that hand-off throws does the loop go round again,
					// up to reconnectTimes times.
					try {
						if(ConnectionManager.getInstance() != null){
							ConnectionManager.getInstance().relogin();
						}
						
						AuthenticationManager.ConnectionChangeListener listener = null;
						if(AuthenticationManager.getInstance() != null){
							listener = AuthenticationManager.getInstance().getConnectionChangeListener();
						}
						
						if(listener != null){
							listener.onConnectionLost();
						}
						
						tcp = null;
						break;
					} catch (Exception connEx) {
						connEx.printStackTrace();
						LogUtils.println("===3=== mIsClosed=" + closed + ";  mTryTimes=" + reconnectTimes + ";  i=" + i);
					}
					continue;
				} catch (Exception ex) {
					// Any other exception ends the read with null and no retry.
					LogUtils.println("===4=== mIsClosed=" + closed + ";  mTryTimes=" + reconnectTimes + ";  i=" + i + ";  exception=" + ex.getMessage());
					if(printable)
						LogUtils.println("CXNETRead: " + ex + ",return null");
					tcp = null;
					break;
				}
			}
		} else if (_connectType.equals("SOCKS")) {
			// SOCKS makes a single read attempt with no reconnect.
			try {
				tcp.Read(socksInput);
			} catch (Exception ex) {
				if(printable)
					LogUtils.println("CXNETRead: " + ex + ",return null");
				tcp = null;
			}
		}
		// In HTTP mode tcp comes back unread, since neither branch applies.
		return tcp;
	}

	/**
	 * Determines whether an existing, valid connection has been set up.
	 * 
	 * @return boolean true if we have a valid connection established, false if
	 *         not
	 */
	public boolean isConnected() {
		return _isConnected;
	}

	public java.lang.String getConnectType() {
		return _connectType;
	}

	/**
	 * Store CxnetParser object to local variable.
	 * 
	 * @param cp
	 *            message that is cloned for each multi read request
	 */
	public void setCxnetGetData(CxnetParser cp) {
		this.cxnetGetData = cp;
	}

	public Socket getDirectSocket() {
		return this.socket;
	}

	public void setPrintable(boolean print) {
		printable = print;
	}

	private String getPropertyOrDefault(String key, String defaultValue) {
		// Looks up a key in the lazily loaded configuration, returning defaultValue when the key
		// or the file is absent.
		return getProperties().getProperty(key, defaultValue);
	}

	/** Holds XC configuration settings */
	private Properties properties;

	protected Properties getProperties() {

		// Loads once from .creox2 in the user's home directory. A missing or unreadable file
		// leaves an empty Properties that stays cached, so every lookup falls back to its default.
		if (properties == null) {

			properties = new Properties();
			FileInputStream inputStream = null;
			try {
				File propFile = new File(System.getProperty("user.home"), ".creox2");
				inputStream = new FileInputStream(propFile);
				properties.load(inputStream);
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
				System.err.println(ex);
			} catch (Exception ex) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ex) {
					}
				}
			}
		}

		return properties;
	}

	/**
	 * Generic method that sends an HTTP or direct socket message and compares
	 * the return status to the see if the the message arrived and was handled.
	 * 
	 * @param tcpMsg
	 *            The tcp message which contains the message you wish to write
	 *            to server
	 * @param messageMode
	 *            Type of tcp message
	 * @return true if message was successfully processed by server, false
	 *         otherwise
	 */
	private boolean writeMessage(CxnetParser tcpMsg, int messageMode) {
		// The result depends on the transport: HTTP needs a reply whose action ID is not the error
		// ID, while direct and SOCKS need only a successful stream write.
		boolean processed = false;

		if (_connectType.equals("HTTP")) {
			CxnetParser response;

			if (timeoutHandle) {
				response = timeoutExchange(tcpMsg, tcpMsg, messageMode);
			} else {
				// Without the timeout path, exchanges on the same operation index are serialized
				// by locking that index's URL string; timeoutExchange takes the same lock.
				synchronized (urls[messageMode]) {
					response = httpExchange(tcpMsg, tcpMsg, messageMode);
				}
			}

			// A null response, from any transport or parse failure, leaves processed false. A
			// reply whose action ID cannot be read still counts as processed, because the flag is
			// set first.
			if (response != null) {
				try {
					processed = true;
					int actionId = response.getActionID();

					// action id 1 is the server's error reply
					if (actionId == 1) {
						processed = false;
						if (printable) {
							LogUtils.println(operationNames[messageMode] + ": get error actionid from server");
						}
						int errorId = tcpMsg.getIntOptions();

						if (errorId != 0 && printable) {
							LogUtils.println(operationNames[messageMode] + ": " + CXSError.getErrorString(errorId));
						}
					}
				} catch (java.lang.Exception ex) {
					if (printable) {
						LogUtils.println(operationNames[messageMode] + ": unknown error when extract actionid/errorid, "
								+ ex);
					}
				}
			}
		} else if (_connectType.equals("DIRECT")) {
			// Direct writes start out as successful. An I/O error while not closing reconnects and
			// retries up to reconnectTimes, an I/O error after CXNETClose ends quietly as success,
			// and any other exception returns false.
			processed = true;
			for (int i = 0; i < reconnectTimes; i++) {
				try {
					// Locks the same stream as CXNETWriteTalkback so whole messages are not
					// interleaved.
					synchronized (outputStream) {
						tcpMsg.Write(outputStream);
					}
					break;
				} catch (java.io.IOException ioex) {
					if (!closed) {
						if(printable)
							LogUtils.println("DWrite error - " + ioex.getMessage() + " try " + (i + 1));
						
						try {
							inputStream.close();
							outputStream.close();
							socket.close();

							Thread.sleep(reconnectInterval);
							CXNETConnect();

						} catch (java.lang.Exception ex) {
						}
						continue;
					}
					break;
				} catch (java.lang.Exception ex) {
					if(printable)
						LogUtils.println("DWrite: Error - " + ex.getMessage() + ", return false");
					processed = false;
					break;
				}
			}
		} else if (_connectType.equals("SOCKS")) {
			// SOCKS makes a single write attempt with no reconnect.
			try {
				tcpMsg.Write(socksOutput);
				processed = true;
			} catch (java.lang.Exception ex) {
				if(printable)
					LogUtils.println("DWrite: Error - " + ex.getMessage() + ", return false");
			}
		} else {
			if(printable)
				LogUtils.println("CXNETWrite: Error - unknown connection type, return false");
		}
		return processed;
	}

	/**
	 * This method executes an HTTP message exchange.
	 * 
	 * @param tcpSnd
	 *            tcp message to be send
	 * @param tcpRcv
	 *            tcp message to be receive
	 * @param mode
	 *            Type of tcp message
	 * @return TCPMsg of HTTP message if response, else null
	 */
	private CxnetParser httpExchange(CxnetParser tcpSnd, CxnetParser tcpRcv, int mode) {
		URLConnection connection = null;
		DataOutputStream writeStream = null;
		DataInputStream readStream = null;

		try {
			if (requestModes[mode] == modeRead) {
				// continue reading on the stream opened by the multi read init request
				readStream = httpResponseStream;
			} else {
				// Every other kind opens a new connection, writes the request body and closes the
				// output side before asking for the input stream, which makes URLConnection
				// complete the request.
				connection = openHttpConnection(urlTargets[mode]);
				writeStream = new DataOutputStream(connection.getOutputStream());
				
				tcpSnd.Write(writeStream);
				
				writeStream.close();
				writeStream = null;

				readStream = new DataInputStream(connection.getInputStream());
			}

			try {
				tcpRcv.Read(readStream);

				// Only the first Set-Cookie header is captured, up to its first semicolon; for
				// example "SID=42; Path=/" stores "SID=42". Later replies never replace it.
				if (applet == false && cookie == null && connection != null) {
					String setCookie = connection.getHeaderField("Set-Cookie");
					if (setCookie != null) {
						int idx = setCookie.indexOf(";");
						cookie = (idx != -1) ? setCookie.substring(0, idx) : setCookie;
					}
				}
				// After a successful open the reply stream replaces any earlier held stream, and
				// is kept for index 6 reads.
				if (requestModes[mode] == modeOpen) {
					if (httpResponseStream != null) {
						try {
							httpResponseStream.close();
						} catch (Exception ex) {
						}
					}
					httpResponseStream = readStream;
				}
			} catch (java.lang.Exception ex) {
				if(printable)
					LogUtils.println(operationNames[mode] + ": warning" + ex + ", ignored");
				// A failed parse on an open or read drops the held stream so the next multi-read
				// starts with an init; failed writes leave it alone.
				if (requestModes[mode] != modeWrite) {
					if (httpResponseStream != null) {
						try {
							httpResponseStream.close();
						} catch (Exception closeEx) {
						}
					}
					httpResponseStream = null;
				}
				tcpRcv = null;
			}
		} catch (java.lang.Exception ex) {
			if(printable)
				LogUtils.println("httpWriteRead()-" + operationNames[mode] + ": " + ex);
			// Errors while opening, writing or fetching the reply also clear the held stream for
			// open and read kinds, and make the result null.
			if (requestModes[mode] != modeWrite)
				httpResponseStream = null;
			tcpRcv = null;
		}

		if (writeStream != null) {
			try {
				writeStream.close();
			} catch (java.lang.Exception ex) {
			}
		}

		// Any failed open or read closes a held stream that is still set after the branches above.
		if (tcpRcv == null && (requestModes[mode] == modeOpen || requestModes[mode] == modeRead)
				&& httpResponseStream != null) {
			try {
				httpResponseStream.close();
			} catch (java.lang.Exception ex) {
			}
			httpResponseStream = null;
		}

		try {
			if (readStream != null) {
				// Plain writes close their reply, as does an open whose stream was not kept. A kept
				// stream stays open for later reads.
				if (requestModes[mode] == modeWrite || readStream != httpResponseStream) {
					readStream.close();
				}
			}
		} catch (java.lang.Exception ex) {
		}
		// On success this is the caller's own tcpRcv object, filled by Read; null means failure.
		return tcpRcv;
	}

	/**
	 * This method handles operation timeout when executing HTTPexchage().
	 * 
	 * @param request
	 *            TCPMsg to be send
	 * @param response
	 *            tcp message to be receive
	 * @param mode
	 *            Type of tcp message
	 * @return TCPMsg if response, else null
	 */
	private CxnetParser timeoutExchange(CxnetParser request, CxnetParser response, int mode) {
		// The per-index URL lock is held for the whole exchange, so a second call on the same
		// index waits, even while the first is timing out.
		synchronized (urls[mode]) {
			openAttempts[mode]++;
			// Timeouts are 5000 ms normally and 15000 ms for multi-read indices 5 and 6, tripled
			// when the request's getDl() exceeds 40000; for example a multi-read init of 50000
			// gets 45000 ms. If getDl throws, the untripled value stays.
			int timeout = defaultTimeout;

			// multi read requests
			if ((mode == 5) || (mode == 6)) {
				timeout = multiReadTimeout;
			}
			boolean done = false;
			int tries = 0;

			try {
				// In order to increase the reliable connection time for the request which has huge data.
				// Use the factor 3 with the timeout value
				if (request.getDl() > 40000) {
					timeout = timeout * 3;
				}
			} catch (Exception e) {
				
			}

			// The loop bound allows one attempt, so an InterruptedException reaches the failure
			// branch directly: it logs, counts the timeout in failedAttempts and returns null.
			while (!done && (tries < 1)) {
				tries++;
				try {
					// ExchangeTask runs httpExchange under TimeoutHandler.start, and its return
					// value, the filled response or null, becomes the result.
					response = (CxnetParser) new ExchangeTask(request, response, mode).start(timeout);

					done = true;
				} catch (java.lang.InterruptedException ex) {
					if (tries < 1) {
						try {
							Thread.sleep(1000);
						} catch (java.lang.Exception exin) {
						}
						continue;
					} else {
						if(printable)
							LogUtils.println(operationNames[mode] + ": " + ex + ", can't be fullfilled in " + timeout
								+ "(ms), timeout!");

						failedAttempts[mode]++;
						if(printable)
							LogUtils.println(operationNames[mode] + ": Probably there are already "
								+ failedAttempts[mode] + " socket attempts running for " + operationNames[mode]);
						return null;
					}
				} catch (java.lang.Exception ex) {
					if(printable)
						LogUtils.println(operationNames[mode] + ": " + ex);
					return null;
				}
			}
			return response;
		}
	}

	/**
	 * This method handles http connection.
	 * 
	 * @param url
	 *            destination URL
	 * @return Reference to connection object
	 */
	private URLConnection openHttpConnection(URL url) throws Exception {

		URLConnection urlConnection = url.openConnection();

		// BASIC adds the prebuilt authHeader, under Https-Proxy-Authorization for https targets
		// and Proxy-Authorization otherwise; DIGEST adds no header here.
		if (_authType.equals("BASIC")) {
			if (targetUrl.indexOf("https") != -1) {
				urlConnection.setRequestProperty("Https-Proxy-Authorization", authHeader);
			} else {
				urlConnection.setRequestProperty("Proxy-Authorization", authHeader);
			}
		} else if (_authType.equals("DIGEST")) {

		}
		if (sslContext != null) {

			// The provider classes and the setSSLContext method are looked up once and cached in
			// static fields shared by all instances; a lookup failure becomes a generic Exception.
			if (httpsConnectionClass == null || sslContextClass == null) {
				try {
					httpsConnectionClass = Class.forName("iaik.protocol.https.HttpsURLConnection");
					sslContextClass = Class.forName("iaik.security.ssl.SSLContext");
					setSslContextArgTypes[0] = sslContextClass;
					setSslContextArgs[0] = sslContext;
					setSslContextMethod = httpsConnectionClass.getMethod("setSSLContext", setSslContextArgTypes);
				} catch (Exception ex) {
					throw new Exception("Cannot load HttpsURLConnection/SSLContext module");
				}
			}
			// With a provider context attached, the request method is set to POST explicitly.
			setSslContextMethod.invoke(urlConnection, setSslContextArgs); 
			((HttpURLConnection) urlConnection).setRequestMethod("POST");
		}

		// The no-cache headers, together with the per-index NOCACHE query, ask caches and proxies
		// not to serve a stored reply. The captured cookie is replayed to keep the server session.
		urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
		urlConnection.setRequestProperty("Pragma", "no-cache");
		urlConnection.setRequestProperty("Cache-Control", "no-cache");
		urlConnection.setRequestProperty("Connection", "Keep-Alive");
		if (cookie != null) {
			urlConnection.setRequestProperty("Cookie", cookie);
		}
		// doOutput true makes the default HTTP handler send the body as a POST once the output
		// stream is used.
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setDefaultUseCaches(false);
		urlConnection.setAllowUserInteraction(false);
		return urlConnection;
	}

	/**
	 * Tries up to tryCount times; every caller in this class passes one attempt and a 1000 ms
	 * retry interval.
	 */
	private void establishConnection(int tryCount, int timeout, int retryInterval) throws Exception {
		boolean done = false;
		int tries = 0;

		while (done == false && tries < tryCount) {
			TimedURLConnection timedUrlConn = null;
			tries++;
			try {
				if (_connectType.equals("DIRECT")) {

					// TimedSocket.start returns the connected socket within the timeout. The
					// streams are buffered, so bytes reach the socket only on flush, as
					// CXNETWriteTalkback does.
					socket = (Socket) new TimedSocket(host, port, secure).start(timeout);

					inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
					outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
					_isConnected = true;
				} else if (_connectType.equals("HTTP")) {

					String sid = String.valueOf(random.nextInt());

					URL urlTarget = new URL(targetUrl);
					// HTTP validation only opens a timed connection to the base URL and does not
					// keep it; setIsReturned is called on success and on every failure path.
					timedUrlConn = new TimedURLConnection(urlTarget, _authType, authHeader, sslContext);

					URLConnection connection = (URLConnection) timedUrlConn.start(timeout);
					timedUrlConn.setIsReturned(true);

				} else if (_connectType.equals("SOCKS")) {

				}
				done = true;
			} catch (java.lang.InterruptedException ex) {
				if (timedUrlConn != null) {
					timedUrlConn.setIsReturned(true);
				}
				if (tries >= tryCount) {
					if(printable)
						LogUtils.println("CXNETConnection: " + ex
							+ " application timeout interrupts underlying blocking URLConnection establishment");
					throw ex;
				} else {
					try {
						Thread.sleep(retryInterval);
					} catch (java.lang.Exception exin) {
					}
				}
			} catch (java.lang.Exception ex) {
				if (timedUrlConn != null) {
					timedUrlConn.setIsReturned(true);
				}
				if(printable)
					LogUtils.println("CXNETConnection: " + ex + " as establishing socket/URLConnection connection");
				throw ex;
			}
		}
	}

	/**
	 * Timeouts in milliseconds: multiReadTimeout and defaultTimeout bound HTTP exchanges in
	 * timeoutExchange, and the connect values bound establishConnection. The two strings feed the
	 * JDK default-timeout properties in setTimeoutHandle.
	 */
	private static int multiReadTimeout = 15000;
	private static int defaultTimeout = 5000;
	private static int sslConnectTimeout = 15000;
	private static int connectTimeout = 7000;
	private static int fallbackTimeout = 5000;
	private static String defaultReadTimeoutValue = "15000";
	private static String defaultConnectTimeoutValue = "10000";

	/**
	 * Used for timeout handling of xc exchange.
	 */
	private class ExchangeTask extends TimeoutHandler {

		private CxnetParser request;
		private CxnetParser response;
		private int mode;

		public ExchangeTask(CxnetParser request, CxnetParser response, int mode) {
			this.request = request;
			this.response = response;
			this.mode = mode;
		}

		@Override
		public Object execute() throws Exception {
			return httpExchange(request, response, mode);
		}
	}

}

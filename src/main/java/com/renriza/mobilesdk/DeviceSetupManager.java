/*
 * Finds and sets up a camera that is reached through its own Wi-Fi access point. detectDevice
 * works on an AsyncTask: it reads the Wi-Fi gateway from DHCP and, only when that gateway matches
 * a fixed address, queries the device's web endpoints over HTTP for its model, brand and partner
 * id, then sets the shared detected flag. setupDevice needs a successful detection first. It loads
 * the device's setup page in a WebView and drives it through WebViewClient callbacks, a timeout
 * task that retries authentication once, and a poll task that watches the gateway.
 */
package com.renriza.mobilesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renriza.util.RenrizaEncryptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class DeviceSetupManager extends RequestStateStore {
	private static final String tag = DeviceSetupManager.class.getSimpleName();

	/**
	 * Static, so it is shared by all instances; isImogenDevice overwrites it with the detected
	 * gateway, and setupDevice builds the setup URL from it.
	 */
	private static String gatewayAddress = "192.168.1.22";
    
    /**
     * Held in the form the default encryptor decrypts. getCredentials and the Authenticator
     * decrypt these at use time and fall back to the raw strings if decryption throws. The
     * authentication timeout task replaces both once.
     */
    private String username = "IV9Q/9TTT7+7VInSlFnAgh==";
    private String password = "IV9Q/9TTT7+7VInSlFnAgh==";


    private WebView webView;
    /**
     * Latest user:password string from getCredentials; the HTTP auth callback splits it back into
     * two parts on colons.
     */
    private String credentials = null;
    /**
     * Null until setupDevice builds it; the page callbacks test page URLs against it with
     * contains.
     */
    private String setupUrl = null;
    private String languageId = null;
    private DeviceSetupListener listener;

    // time allowed for the setup page to authenticate, in milliseconds
    private long pageTimeoutMillis = 1000 * 10;
    
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so that thread must have one, and both tasks then run on it.
     */
    private Handler pollHandler = new Handler();
    private Handler timeoutHandler = new Handler();
    /**
     * Consecutive polls in which the gateway did not match; reset when the access-point list page
     * starts or when a poll matches.
     */
    private int timeoutCount;

    /**
     * Set by either detectDevice overload in onPostExecute; setupDevice refuses to start until it
     * is true.
     */
    private boolean detected = false;
    
    /**
     * On success the partner id is never null but may be empty when the device matched but
     * reported no id.
     */
    public interface OnDeviceDetectionFinishedListener {
        void onDeviceDetectionSucceeded(String devicePartnerId);
        void onDeviceDetectionFailed(DetectionFailureReason failureReason);
    }
    /**
     * On success both strings are non-null, brand first and partner id second.
     */
    public interface DeviceDetectionListener {
        void onDeviceDetectionSucceeded(String brand, String partnerId);
        void onDeviceDetectionFailed(DetectionFailureReason failureReason);
    }

    public interface DeviceSetupListener {
        void onDeviceSetupSucceeded();
        void onDeviceSetupFailed(SetupFailureReason failureReason);
    }

    /**
     * LOADING_TIME_OUT comes from the poll task and AUTHENTICATION_TIME_OUT from the
     * authentication timeout task.
     */
    public enum SetupFailureReason {
        UNKNOWN,
        NO_DEVICE_DETECTED,
        INVALID_PARAMETERS,
        LOADING_TIME_OUT,
        AUTHENTICATION_TIME_OUT
    }

    /**
     * The detectDevice overloads report only UNKNOWN.
     */
    public enum DetectionFailureReason {
        UNKNOWN,
        TIME_OUT
    }

    /**
     * Returns without any callback if either argument is null. Network work runs in doInBackground
     * and the listener is called from onPostExecute on the main thread. A non-null result, even an
     * empty one, means the gateway and model checks passed, and null means failure.
     */
    @SuppressLint("NewApi")
    public void detectDevice(final Context context, final OnDeviceDetectionFinishedListener listener) {
    	if (listener == null || context == null)
    		return;
    	
        AsyncTask<Void, Void, String> nameTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
            	return detectInBackground(params);
            }

            @Override
            protected void onPostExecute(String partnerId) {
                onDetected(partnerId);
            }

            protected String detectInBackground(Void... params) {
                String partnerId = null;
                if (isImogenDevice(context)) {
                    partnerId = getPartnerId(context);
                    // Turns a missing id into an empty string so that a matched device still
                    // counts as detected.
                    partnerId = (partnerId != null) ? partnerId : "";
                }

                return partnerId;
            }

            protected void onDetected(String partnerId) {
                if (partnerId != null) {
                    detected = true;
                    listener.onDeviceDetectionSucceeded(partnerId);
                } else {
                    detected = false;
                    listener.onDeviceDetectionFailed(DetectionFailureReason.UNKNOWN);
                }
            }
        };

        // run on the shared thread pool executor where the platform provides it
        if (Build.VERSION.SDK_INT >= 11)
            nameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            nameTask.execute();

    }

    /*
     * @param context for checking AP
     * @param DeviceDetectionListener for handling success or failure
     *
     */
    @SuppressLint("NewApi")
    public void detectDevice(final Context context, final DeviceDetectionListener listener) {
        if (listener == null || context == null)
            return;

        // Same flow as the other overload, but the background result is a two-element array of
        // brand then partner id, or null when the gateway or model check fails. Each helper
        // re-reads the gateway and makes its own HTTP requests, so one detection costs several
        // round trips to the device.
        AsyncTask<Void, Void, String[]> nameTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return detectInBackground(params);
            }

            @Override
            protected void onPostExecute(String[] brand) {
                onDetected(brand);
            }

            protected String[] detectInBackground(Void... params) {
                String brandName = null;
                String devicePartnerId = null;
                String[] rst = null;
                if (isImogenDevice(context)) {
                    brandName = getBrandName(context);
                    brandName = (brandName != null) ? brandName : "";

                    devicePartnerId = getPartnerId(context);
                    devicePartnerId = (devicePartnerId != null) ? devicePartnerId : "";
                    LogUtils.println("-------- brandName="+brandName+";    devicePartnerId="+devicePartnerId);
                    rst = new String[2];
                    rst[0] = brandName;
                    rst[1] = devicePartnerId;
                }

                return rst;
            }

            protected void onDetected(String[] rst) {
                // Any result other than a two-element array is reported as a failure.
                if (rst != null && rst.length==2 ){
                    detected = true;
                    listener.onDeviceDetectionSucceeded(rst[0], rst[1]);
                } else {
                    detected = false;
                    listener.onDeviceDetectionFailed(DetectionFailureReason.UNKNOWN);
                }
            }
        };

        // run on the shared thread pool executor where the platform provides it
        if (Build.VERSION.SDK_INT >= 11)
            nameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            nameTask.execute();

    }

    /**
     * Reads the gateway from the current Wi-Fi DHCP lease. The result is always a dotted string
     * and never null, so the callers' null checks never fire.
     */
    private static String getGatewayIp (Context context){
    	return intToIp(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().gateway);
    }

    /**
     * DhcpInfo keeps the first octet in the lowest byte, so bytes are written from low to high: an
     * int whose lowest byte is 1 and highest byte is 4 yields a string that starts with 1 and ends
     * with 4. The 0xFF masks keep each octet between 0 and 255 even when the arithmetic shift
     * brings in sign bits.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }


    /**
     * Sends a plain HTTP GET for the path on the given host, with 10-second connect and read
     * timeouts. Returns the whole body with each line ending in the platform line separator, or
     * null when the host is null or an IOException occurs. Before each request it tries to install
     * the HTTP response cache and replaces the process-wide default Authenticator.
     */
    private String fetchUrl(Context context, String gatewayAddress, String path) {
    	if (gatewayAddress == null)
    		return null;
    	
        String urlStr = "http://" + gatewayAddress + path;
        String urlText = null;

        try {
            File httpCacheDir = new File(context.getCacheDir(), "http");
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB

            // Reflection lets this run on platform versions that lack HttpResponseCache; any
            // failure is ignored and the request simply goes uncached.
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {
        }

        // Authenticator.setDefault applies to the whole process, so this answers basic-auth
        // challenges for every HttpURLConnection that follows. The fields are read when a
        // challenge arrives, so a later credential swap takes effect.
        Authenticator.setDefault(new Authenticator() {

			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				PasswordAuthentication pwAuth;

                try {
                    RenrizaEncryptor enc = RenrizaEncryptor.getDefaultEncryptor();
                    pwAuth = new PasswordAuthentication(enc.decrypt(username), enc.decrypt(password).toCharArray());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    pwAuth = new PasswordAuthentication(username, password.toCharArray());
                }

                return pwAuth;
			}
        });

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);

            // An HTTP error status makes getInputStream throw, which lands in the IOException
            // branch and returns null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuffer fetchedText = new StringBuffer("");
            String line = "";
            String newLine = System.getProperty("line.separator");

            while ((line = reader.readLine()) != null) {
                fetchedText.append(line + newLine);
            }

            reader.close();

            urlText = fetchedText.toString();
            LogUtils.println(tag + " " + urlText);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            urlConnection.disconnect();
        }

        return urlText;
    }

    /**
     * Queries the system-settings endpoint with the query as given. If that returns null or empty,
     * it queries the OEM-info endpoint with the query lower-cased, so partnerId= becomes
     * partnerid=. If both fail it returns a fixed default partner-id line, so the result is never
     * null or empty.
     */
    private String fetchDeviceInfo(Context context, String gatewayAddress, String path) {
        String finalOemPath = "/goform/getSystemSettings?" + path;

        String resultFromSystemSettings = null;
        String oemPath = "/goform/getOemInfo?" + path.toLowerCase(Locale.ENGLISH);

        resultFromSystemSettings = fetchUrl(context, gatewayAddress, finalOemPath);

        if (resultFromSystemSettings == null || resultFromSystemSettings.length() == 0) {
            resultFromSystemSettings = fetchUrl(context, gatewayAddress, oemPath);
        }

        // fall back to a default partner id when the device gives no answer
        if (resultFromSystemSettings == null || resultFromSystemSettings.length() == 0) {
            resultFromSystemSettings = "PartnerID" + ":" + "Renriza";
        }

        return resultFromSystemSettings;

    }

    /**
     * Succeeds only when the Wi-Fi gateway matches the fixed device address and the reply contains
     * the expected model marker, including its trailing dash. The fallback line from
     * fetchDeviceInfo never contains that marker, so a device that does not answer fails here. On
     * success the static gatewayAddress is updated for setupDevice.
     */
    private boolean isImogenDevice(Context context) {
        boolean iseImogenDevice = false;
        String gatewayAddress = getGatewayIp(context);
        if (gatewayAddress != null && gatewayAddress.equals("10.68.68.22")) {
        	
            // prepare checking url for matching the right device
            String oemSysPath = "systemModel&systemVersion=";
        	
            String resultFromSystemSettings = fetchDeviceInfo(context, gatewayAddress, oemSysPath);
            if (resultFromSystemSettings != null && resultFromSystemSettings.contains("systemModel:Imogen-")) {
                iseImogenDevice = true;
                DeviceSetupManager.gatewayAddress = gatewayAddress;
            }
        }

        return iseImogenDevice;
    }
    
    
    @SuppressLint("NewApi")
    public boolean bindProcessToWifi(Context context) {
        boolean success = true;

		if (Build.VERSION.SDK_INT<23) {
			return false;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            success = false;
        }
        else {

        Network[] networks = manager.getAllNetworks();
        if (networks == null) {
            success = false;
        }
        else {
            int networkId = -1;
            for (int i=0;i<networks.length;i++) {
                Network network = networks[i];
                NetworkInfo info = manager.getNetworkInfo(network);
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkId = i;
                    break;
                }
            }
            if (networkId < 0) {
                success = false;
            } else {
                Network net = networks[networkId]; // find wifi network
                manager.bindProcessToNetwork(net);
            }
        }
        }
        return success;
    }


    /**
     * Passing null to bindProcessToNetwork clears the binding so traffic follows the system
     * default network again; does nothing below API 23.
     */
    @SuppressLint("NewApi")
	public void unbindProcessFromWifi(Context context) {   
	   	if(Build.VERSION.SDK_INT>=23)
	   	{
		   ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
		            	manager.bindProcessToNetwork(null);
		        }
	   	}
	}
    
    private String getGatewayAddress() {
        return gatewayAddress;
    }
    
    /**
     * Joins the decrypted username and password with a colon, or the stored strings if decryption
     * throws.
     */
    private String getCredentials() {
        String creds;
        
        try {
            RenrizaEncryptor enc = RenrizaEncryptor.getDefaultEncryptor();
            
            creds = enc.decrypt(username) + ":" + enc.decrypt(password);
        } catch (Exception ex) {
            creds = username + ":" + password;
        }
    	
    	return creds;
    }

    /**
     * Returns null when the gateway does not match; otherwise it reads the reply as name:value
     * lines. A longBrandName line with a value wins at once. Any other two-part line becomes the
     * short name, and the last one seen is returned if no long name is found. For example,
     * brandName:Foo followed by longBrandName:Foo Cam gives Foo Cam, and an empty long name gives
     * Foo. Lines whose value contains a colon are skipped. When the device does not answer, the
     * fallback partner-id line counts as a short name, so its value is returned.
     */
    private String getBrandName(Context context) {
        String oemName = null;
        String gatewayAddress = getGatewayIp(context);
        if (gatewayAddress != null && gatewayAddress.equals("10.68.68.22")) {
            // prepare checking url for matching the right device
            String longBrandPath = "brandName&longBrandName=";
            String oemInfoText = fetchDeviceInfo(context,gatewayAddress,longBrandPath);
            String []oemInfoFieldArray = oemInfoText.split("\n");
            String shortBrandName = null;
            for (String oemInfoField: oemInfoFieldArray){
                String [] fieldArray = oemInfoField.split(":");
                if (fieldArray.length == 2) {
                    oemName = oemInfoField.split(":")[1];
                    if(oemInfoField.startsWith("longBrandName")) {
                        if (oemName != null && !oemName.equals("")) {
                            return oemName;
                        }
                    } else {
                        shortBrandName = oemName;
                    }
                }
            }
            oemName = shortBrandName;
        }

        return oemName;
    }


    /**
     * Returns an empty string, never null, when the gateway does not match or the reply is too
     * short or malformed. The tokenizer splits on both colons and newlines, so only the first
     * name:value pair is read, and the name must be partnerId or PartnerID. The fallback line from
     * fetchDeviceInfo passes these checks, so a device that does not answer yields the default id.
     */
    private String getPartnerId (Context context){
        String partnerId = "";
        String partnerIdPath = "partnerId=";
        String gatewayAddress = getGatewayIp(context);
        if (gatewayAddress != null && gatewayAddress.equals("10.68.68.22")) {
            String deviceInfo = fetchDeviceInfo(context, gatewayAddress, partnerIdPath);
            // The reply must be longer than the query plus one character, that is, more than 11
            // characters; partnerId:ab plus a newline is 13, passes, and yields ab.
            if (deviceInfo!=null && deviceInfo.length()>partnerIdPath.length()+1){

                StringTokenizer st = new StringTokenizer(deviceInfo, ":\n");
                if (st.countTokens() < 2)
                    return partnerId;

                String nextToken = st.nextToken();
                if (nextToken.equals("partnerId") ||nextToken.equals("PartnerID"))
                    partnerId = st.nextToken();

            }
        }
        return partnerId;

    }

    /**
     * Sends a GET to the device's clear-setup-status endpoint only when the gateway matches, and
     * ignores the reply. It does blocking network I/O on the calling thread.
     */
    public void clearAPCamSetupStatus(Context context)
    {
        String gatewayAddress = getGatewayIp(context);
        if (gatewayAddress != null && gatewayAddress.equals("10.68.68.22")) {
            // reset the setup status on the device
            fetchUrl(context, gatewayAddress, "/goform/clearSetupStatus");
        }
    }

    private void setUsername(String username) {
        this.username = username;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    /**
     * A null listener makes it return silently. Without a prior successful detection the listener
     * gets NO_DEVICE_DETECTED, and with a null WebView it gets INVALID_PARAMETERS. Otherwise it
     * installs the WebViewClient and loads the setup page, built from the stored gateway, the
     * given server ip, the configured partner and language ids, and the default time zone id.
     */
    public void setupDevice(String renrizaServerIp, WebView view, DeviceSetupListener devSetupListener) {
        if (devSetupListener == null) {
            return;
        }

        this.listener = devSetupListener;
        if (!detected) {
            this.listener.onDeviceSetupFailed(SetupFailureReason.NO_DEVICE_DETECTED);
            return;
        }
        
        if (view == null) {
            this.listener.onDeviceSetupFailed(SetupFailureReason.INVALID_PARAMETERS);
            return;
        }
        
        webView = view;
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                LogUtils.println(tag , "**** need http auth ***** ");


                // Credentials are rebuilt on each challenge, so a swap made by the timeout task is
                // used on the next one.
                credentials = getCredentials();

                if (credentials != null && credentials.length() > 0) {
                    try {
                        StringTokenizer st = new StringTokenizer(credentials, ":");
                        String name="";
                        String pw="";

                        // The first two colon-separated tokens are trimmed and used as name and
                        // password; a missing token becomes an empty string.
                        if (st.hasMoreTokens()) {
                            name = st.nextToken().trim();
                        }
                        if (st.hasMoreTokens()) {
                            pw = st.nextToken().trim();
                        }
                        handler.proceed(name,pw);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.println(tag , "----- onPageStarted " + url);
                
                // Starting the setup page arms the authentication timeout, and starting any other
                // page disarms it. onPageFinished for the setup page also disarms it, so the task
                // fires only when the setup page starts but does not finish within
                // pageTimeoutMillis.
                if (url.contains(setupUrl)) {
                    timeoutHandler.postDelayed(authTimeoutTask, pageTimeoutMillis);
                } else {
                    timeoutHandler.removeCallbacks(authTimeoutTask);
                }

                // While the access-point list page is shown, the poll task runs every 30 seconds
                // with a fresh miss count; starting any other page stops it.
                if (url.contains("aplist.asp")) {
                    timeoutCount = 0;
                    pollHandler.postDelayed(devicePollTask, 1000 * 30);
                    
                } else {
                    pollHandler.removeCallbacks(devicePollTask);
                }
                
                // The finish page ends setup: loading stops, credentials are read from the query
                // string and saved, and success is reported even when fewer than four tokens
                // remain and nothing is saved.
                if (url.contains("finish.asp")) {

                    view.stopLoading();

                    // Splitting on ?, = and & turns .../finish.asp?username=u&password=p into the
                    // page part, username, u, password and p. That is why four tokens must remain
                    // after the first one is dropped.
                    StringTokenizer st = new StringTokenizer(url, "?=&");
                    String name="";
                    String pw="";
                    int expectNum=4;

                    if (st.hasMoreTokens()) {
                        st.nextToken(); //throw it away
                    }
                    int countNum = st.countTokens();

                    if(countNum>=expectNum){
                        // expects username=...&password=... in that order
                        if (st.nextToken().trim().equals("username")) {
                            name = st.nextToken().trim();
                        }
                        if (st.nextToken().trim().equals("password")) {
                            pw = st.nextToken().trim();
                        }

                        try {
                            RenrizaAccountManager.getInstance().saveAccount(name,pw);
                        }
                        catch (Exception ex){} //data is lost but we can't throw
                    }
                    
                    listener.onDeviceSetupSucceeded();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	LogUtils.println(tag , "onPageFinished ----- url: " + url);

                if (url.contains(setupUrl)) {
                    LogUtils.println("----- onPageFinished; mLanguageId=" + languageId);
                    
                    timeoutHandler.removeCallbacks(authTimeoutTask);
                }
            }
        });
        
        String gatewayAddress = getGatewayAddress();
       
        String partnerId = SdkConfig.getPartnerId(); 
        String langId = SdkConfig.getLanguageId();

        setupUrl = "http://" + gatewayAddress + "/apcam/for-android/CamPreview.asp"
                + "?RenrizaServerIp=" + renrizaServerIp
                + "&PartnerId=" + partnerId
                + "&TZ=" + TimeZone.getDefault().getID()    // use system default timezone id for timezone settings
                + "&LanguageId=" + langId
                ;

        webView.loadUrl(setupUrl);
    }
    
    // Fails the setup after a second authentication timeout, otherwise retries with the alternate credentials
    class AuthenticationTimeoutTask implements Runnable {
    	/**
    	 * Never reset, and there is one instance per manager, so only the very first firing
    	 * retries; every later firing, even in a later setup, reports failure.
    	 */
    	private int attempts = 0; 
    	
        @Override
		public void run() {

            LogUtils.println(tag,"===== in APAuthenticationTimeoutTask") ;

            if (++attempts > 1) {
            	if (listener != null) {
            		listener.onDeviceSetupFailed(SetupFailureReason.AUTHENTICATION_TIME_OUT);
            	}
            }
            else {
            
                // retry with the alternate username/password
                if(webView != null) {
                    webView.stopLoading();

                    // These replace the stored values for the WebView auth callback and, through
                    // the Authenticator that reads these fields, for later fetchUrl calls.
                    setUsername("iHPaGzrSZGc0qFEEuZJb7IbK9XDLzBTeTiop/eIvonY=");
                    setPassword("KaZR7rnlqDcix+cdpM5w6EjkLsKk/qSlwh94iJ18vgg=");


                    credentials = getCredentials();
                    // Reloading the setup page fires onPageStarted again, which re-arms this task
                    // for the second attempt.
                    webView.loadUrl(setupUrl);
                }            
            }
        }
    }
    
    private AuthenticationTimeoutTask authTimeoutTask = new AuthenticationTimeoutTask();
    
    /**
     * Checks whether the phone is still on the device's access point, using the WebView's context.
     * Each mismatch increments timeoutCount and reposts the task. The third mismatch in a row
     * reports LOADING_TIME_OUT and stops polling; if the mismatches start at once, that is about
     * 90 seconds after the list page started. A match resets the count and keeps polling.
     */
    private Runnable devicePollTask = new Runnable() {
        @Override
        public void run() {
            String gatewayAddress = getGatewayIp(webView.getContext());

            if (gatewayAddress == null || !gatewayAddress.equals("10.68.68.22")) {
                timeoutCount++;
                if (timeoutCount > 2) {
                	listener.onDeviceSetupFailed(SetupFailureReason.LOADING_TIME_OUT);
                } else {
                    pollHandler.postDelayed(this, 1000 * 30);
                }  
            } else {
                timeoutCount = 0;
                pollHandler.postDelayed(devicePollTask, 1000 * 30);
            }
        }
    };

}

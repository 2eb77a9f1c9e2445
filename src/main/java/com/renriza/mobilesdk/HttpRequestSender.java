package com.renriza.mobilesdk;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.RestEndpoint.HttpMethod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * An HttpRequestSender sends http requests to the API endpoints. The static request functions create a new
 * HttpRequestSender instance for every request.
 */
class HttpRequestSender
{
	/**
	 * Tag under which response codes, response bodies and request headers are logged.
	 */
	private static final String logTag = HttpRequestSender.class.getSimpleName();

	private ResponseRedirectListener redirectListener;
	private Map<String,String> optionalHeaders;
	
	HttpRequestSender(Map<String,String> optionalHeaders)
	{
		this.optionalHeaders = optionalHeaders;
	}
	
	/**
	 * Sends a request with optional json content to the provided endpoint, starting with no retries.
	 *
	 * @param requestId  A unique request identifier
	 * @param endpoint  The endpoint of the api
	 * @param urlArgs  An array of String values to be plugged into the URL
	 * @param postBody  An optional json body to send with the request
	 * @param responseListener  The listener to receive the response
	 */
	private void sendJsonRequest(String requestId, RestApi.ApiEndpoint endpoint, String[] urlArgs, JsonObject postBody, ResponseListener responseListener)
	{
		// Every JSON request starts at retry count zero; a 401 response reschedules it with a
		// higher count.
		executeWithRetry(requestId, endpoint, urlArgs, postBody, responseListener,0);
	}
	
	/**
	 * The executeOnExecutor call below is guarded by an SDK version check, so the lint warning is
	 * suppressed.
	 */
	@SuppressLint("NewApi")
	private void executeWithRetry(final String requestId, final RestApi.ApiEndpoint endpoint, final String[] urlArgs, final JsonObject postBody, final ResponseListener responseListener, final int numRetries) {
		AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
			// Computed when the task is built, not on the worker thread. A null url means the
			// endpoint has no base url.
			String url = buildUrl(endpoint, urlArgs);

			@Override
			protected ApiResponse doInBackground(Void... arg0) {
				ApiResponse holder = null;

				// A missing base url is reported to the listener as response code 0, without
				// opening a connection.
				if( url == null ) {
					return new ApiResponse(0);
				}

				HttpMethod httpMethod = endpoint.getEndpoint().getMethod();

                //add time stamp parameter
                if(httpMethod== HttpMethod.GET || httpMethod == HttpMethod.DELETE){
                    // Assumes the endpoint path has no query string yet. Each body property is
                    // appended as key=value and the url always ends with '&', e.g. "/p" with
                    // {"a":"1"} becomes "/p?timestamp=123&a=1&". The timestamp makes every GET or
                    // DELETE url unique.
                    url += "?timestamp=" + System.currentTimeMillis() + "&";
					if(postBody!= null && !postBody.isJsonNull()){
						for(Map.Entry<String, JsonElement> entry : postBody.entrySet()) {
							String key = encodeQueryPart(entry.getKey());
							JsonElement element = entry.getValue();
							String value = encodeQueryPart(element.isJsonPrimitive() ? element.getAsString() : element.toString());
							url += key + "=" + value + "&";
						}
					}
				}


				// These defaults stand if an IOException occurs before the status is read, so a
				// connection failure reaches the listener as 404 with an empty body.
				int statusCode = 404;
				String contentStr = "";

				try
				{
					HttpURLConnection connection = openConnection(url, httpMethod);
					if( connection == null )
					{
						return new ApiResponse(0);
					}

					//write request body
					if(httpMethod== HttpMethod.POST || httpMethod== HttpMethod.PUT)
					{
						// Only POST and PUT send a body; for them getOutputStream opens the
						// connection, so connect() is called only on the other branch.
						connection.setDoOutput(true);
						if(postBody!= null  && !postBody.isJsonNull())
						{
							OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
							String requestBody = postBody.toString();
							LogUtils.println("requestBody: "+ requestBody);
							out.write(requestBody);

							out.close();
						}
					}
					else{
						connection.connect();
					}

					//read response content
					statusCode = connection.getResponseCode();

					// For codes of 400 and above the body is read from the error stream, because
					// getInputStream throws for error responses.
					InputStream is = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
					contentStr = readString(is);
					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				if (contentStr != null) {
					LogUtils.println(logTag, "responseCode=" + statusCode + "; contentStr: ");
					int numLines = 0;
					int maxLogSize = 4000;
					if (contentStr.length() > maxLogSize) {
						// Ceiling division splits the body into chunks of at most 4000 characters.
						// For example, 9000 characters give (8999 / 4000) + 1 = 3 chunks: 0-4000,
						// 4000-8000 and 8000-9000. An empty body gives one empty chunk.
						numLines = ((contentStr.length()- 1) /  maxLogSize) + 1;
					} else {
						numLines = 1;
					}

					for (int i = 0; i < numLines; i++) {

						// The last chunk runs to the end of the string, so it may be shorter than
						// maxLogSize.
						if ( (i + 1) == numLines) {
							LogUtils.println(contentStr.substring(i *  maxLogSize));
						} else {
							LogUtils.println(contentStr.substring(i *  maxLogSize, (i+1) * maxLogSize));
						}

					}
				}

				holder = new ApiResponse(statusCode, contentStr);

				return holder;
			}

			@Override
			protected void onPostExecute(ApiResponse resultHolder) {
				// A redirect url takes precedence over every other outcome, and the response
				// listener is not called for it.
				if (resultHolder != null) {
					String redirectUrl = resultHolder.getRedirectUrl();

					if (redirectUrl != null) {
						LogUtils.println(logTag, "redirectUrl = " + redirectUrl);

						if (redirectListener != null)
							redirectListener.onRedirect(redirectUrl);

						//exit here without notifying the callback
						return;
					}
				}

				// A 401 is retried up to 6 times, one second apart, so a request makes at most 7
				// attempts. The listener hears only the final outcome.
				if( resultHolder != null && resultHolder.getResponseCode() == 401 && numRetries < 6 ){
					Runnable task = new Runnable(){
						@Override
						public void run() {
							executeWithRetry(requestId, endpoint, urlArgs, postBody, responseListener, numRetries + 1);
						}
					};

					// The Handler is bound to the thread running onPostExecute, and each retry
					// builds a fresh AsyncTask there.
					new Handler().postDelayed(task, 1000);
				}else if (responseListener != null)
					responseListener.onResponseReceived(requestId, resultHolder);
			}};

		// From API 11 on, tasks run in parallel on the thread pool; older versions use the default
		// execute().
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Like executeWithRetry, but with no retry and no redirect handling. Only a 200 body is kept
	 * as raw bytes.
	 */
	@SuppressLint("NewApi")
	private void executeBinary(final String requestId, final RestApi.ApiEndpoint endpoint, final String[] urlArgs, final JsonObject postBody, final ResponseListener responseListener) {
		AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
			String url = buildUrl(endpoint, urlArgs);

			@Override
			protected ApiResponse doInBackground(Void... arg0) {
				ApiResponse holder = null;

				if( url == null ) {
					return new ApiResponse(0);
				}

				HttpMethod httpMethod = endpoint.getEndpoint().getMethod();

                //add time stamp parameter
				if(httpMethod== HttpMethod.GET || httpMethod == HttpMethod.DELETE){
                    url += "?timestamp=" + System.currentTimeMillis() + "&";
					if(postBody!= null && !postBody.isJsonNull()){
						for(Map.Entry<String, JsonElement> entry : postBody.entrySet()) {
							String key = encodeQueryPart(entry.getKey());
							JsonElement element = entry.getValue();
							String value = encodeQueryPart(element.isJsonPrimitive() ? element.getAsString() : element.toString());
							url += key + "=" + value + "&";
						}
					}
				}


				try
				{
					HttpURLConnection connection = openConnection(url, httpMethod);
					if( connection == null )
					{
						return new ApiResponse(0);
					}

					//write request body
					if(httpMethod== HttpMethod.POST || httpMethod== HttpMethod.PUT)
					{
						connection.setDoOutput(true);
						if(postBody!= null  && !postBody.isJsonNull())
						{
							OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
							String requestBody = postBody.toString();
							LogUtils.println("requestBody: "+ requestBody);
							out.write(requestBody);

							out.close();
						}
					}
					else{
						connection.connect();
					}

					//read response content
					int statusCode = connection.getResponseCode();

					LogUtils.println(logTag, "responseCode=" + statusCode);

					InputStream is;
					// Only HTTP 200 yields a BinaryResponse. Error codes and other codes are read
					// as UTF-8 text.
					if (statusCode == HttpURLConnection.HTTP_OK) {
						is = connection.getInputStream();
						byte[] data = readBytes(is);
						holder = new BinaryResponse(statusCode, data);
					} else if (statusCode >= 400) {
						is = connection.getErrorStream();
						String contentStr = readString(is);
						holder = new ApiResponse(statusCode, contentStr);
					} else {
						is = connection.getInputStream();
						String contentStr = readString(is);
						holder = new ApiResponse(statusCode, contentStr);
					}

					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				// Stays null when an IOException occurs, and the null is passed to the listener
				// unchanged.
				return holder;
			}

			@Override
			protected void onPostExecute(ApiResponse resultHolder) {
				if (responseListener != null)
					responseListener.onResponseReceived(requestId, resultHolder);
			}};

		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Issues a POST request with multi-part form data content to the provided endpoint. The request contains a list
	 * of parts representing key-value items of string data and file uploads.
	 * 
	 * @param requestId  A unique identifier for this request
	 * @param endpoint  The endpoint to which the request will be sent
	 * @param urlArgs  An array of String objects that will be plugged into the URL
	 * @param parts  The request parts including form fields and file data
	 * @param responseListener  The listener to receive the response
	 */
	@SuppressLint("NewApi")
	private void sendMultipart(final String requestId, final RestApi.ApiEndpoint endpoint, final String[] urlArgs, final MultipartFormData[] parts, final ResponseListener responseListener)
	{
		AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
			String url = buildUrl(endpoint, urlArgs);

			@Override
			protected ApiResponse doInBackground(Void... arg0) {

				if( url == null )
				{
					return new ApiResponse(0);
				}

				HttpMethod methodName = endpoint.getEndpoint().getMethod();
				// Multipart content is only sent with POST; other methods are reported as code 0
				// without a connection.
				if( methodName != HttpMethod.POST )
				{
					return new ApiResponse(0);
				}

				int statusCode = 404;
				String contentStr = "";

				try
				{
					// The boundary "*****" in this header must match the delimiters written by
					// writeFieldPart, writeFilePart and the closing line below.
					HttpURLConnection connection = openConnectionWithType(url, methodName, "multipart/form-data;boundary=*****");
					if( connection == null )
					{
						return new ApiResponse(0);
					}

					//write request body
					connection.setDoOutput(true);

					OutputStream out = connection.getOutputStream();
					DataOutputStream wr = new DataOutputStream(out);

					//form field data
					if( parts != null && parts.length > 0 )
					{
						// Parts are written in array order. With a null or empty array the body
						// holds only the closing delimiter.
						for( MultipartFormData part : parts )
						{
							switch( part.getDataType() )
							{
								case Field:
									writeFieldPart(wr, part.getFieldName(), part.getFieldVale());
									break;
								case File:
									writeFilePart(out, wr, part.getFieldName(), part.getFieldFile());
									break;
							}
						}
					}

					// The closing delimiter adds a trailing "--" to the boundary and ends the
					// multipart body.
					wr.writeBytes("--*****--\r\n");

					wr.flush();
					wr.close();

					statusCode = connection.getResponseCode();

					InputStream is = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
					contentStr = readString(is);
					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				LogUtils.println(logTag, "responseCode=" + statusCode + "; contentStr=" + contentStr);

				return new ApiResponse(statusCode, contentStr);
			}

			@Override
			protected void onPostExecute(ApiResponse resultHolder) {
				if (responseListener != null)
					responseListener.onResponseReceived(requestId, resultHolder);
			}};

		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Writes data bytes for a file to the output stream.
	 * 
	 * @param out  OutputStream to write to
	 * @param wr  DataOutputStream to write to
	 * @param name  The name of the file field
	 * @param file  A File to read and send as a multi-part field
	 * @throws IOException  An error occurred writing the file part
	 */
	private void writeFilePart(OutputStream out, DataOutputStream wr, String name, File file) throws IOException
	{
		// wr wraps out, so both write to the same connection stream. Header text goes through
		// writeBytes, which keeps only the low byte of each char.
		wr.writeBytes("--*****\r\n");
		wr.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";filename=\"" + file.getName() + "\"\r\n");
		wr.writeBytes("\r\n");

		// The headers are flushed before the raw file bytes go to out, so they land ahead of the
		// content on the shared stream.
		wr.flush();
		FileInputStream input = new FileInputStream(file);
		try {
		byte[] buffer = new byte[4096];
	    int bytesRead = -1;
	    while ((bytesRead = input.read(buffer)) != -1)
	    {
	        out.write(buffer, 0, bytesRead);
	    }
	    out.flush();
		} finally {
		input.close();
		}
		
		// The CRLF after the file content ends this part before the next boundary.
		wr.writeBytes("\r\n");
		wr.flush();
	}
	
	/**
	 * Writes data bytes for a string field to the output stream.
	 * 
	 * @param wr  DataOutputStream to write to
	 * @param name  The name of the string field
	 * @param fieldValue  The string value of the field
	 * @throws IOException  An error occurred writing the field
	 */
	private void writeFieldPart(DataOutputStream wr, String name, String fieldValue) throws IOException
	{
		// The value is UTF-8 encoded. The writer is flushed but not closed, because closing it
		// would close wr and the connection stream.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
		
		writer.write("--*****\r\n");
		writer.write("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
		writer.write("\r\n");
		writer.write(fieldValue);
		writer.write("\r\n");
		writer.flush();
	}

	/**
	 * Opens an HttpUrlConnection instance with json content type for the provided URL and http method.
	 * 
	 * @param url  The url for the http connection
	 * @param methodName  The get/post/put/delete request method to send with the request
	 * @return  The configured connection
	 * @throws IOException  There was an error opening the connection
	 */
	private HttpURLConnection openConnection(String url, HttpMethod methodName) throws IOException
	{
		return openConnectionWithType(url, methodName, "application/json;charset=UTF-8");
	}

	private HttpURLConnection openConnectionWithType(String url, HttpMethod methodName, String type) throws IOException
	{
		//open the connection
		URL urlObj = new URL(url);
		HttpURLConnection connection = (HttpURLConnection)urlObj.openConnection();

		connection.setRequestMethod(methodName.name());
		
		// Every request carries the partner id and locale headers. The session header is added
		// only when a non-empty session id exists.
		String partnerId = SdkConfig.getPartnerId();
		String languageId = SdkConfig.getLanguageId();

		connection.setRequestProperty("RenrizaPartnerId", partnerId);
		connection.setRequestProperty("RenrizaLocale", languageId);

		String sessionId = ServerManager.getSessionId();
		
		if( sessionId != null && !sessionId.equals("") )
        {
			connection.setRequestProperty("Authorization", "RenrizaSession " + sessionId);
        }

		connection.setRequestProperty("Content-Type", type);
		connection.setRequestProperty("AntiCSRF", "AntiCSRF");

		LogUtils.println(logTag, "request URL: " + url);
		LogUtils.println(logTag, "mPartnerId: " + partnerId + ";   mLocale: " + languageId + ";   mSessionId: " + (sessionId == null ? null : "<hidden>"));
		LogUtils.println(logTag, "mOptionalHeaders is empty? " + (optionalHeaders == null || optionalHeaders.isEmpty()));

		// Optional headers are set last, so they replace any standard header of the same name.
		if (optionalHeaders != null && !optionalHeaders.isEmpty()) {
			for (String key : optionalHeaders.keySet()) {
				connection.setRequestProperty(key, optionalHeaders.get(key));
			}
		}

		return connection;
	}

	/**
	 * Returns an array of bytes containing the content of the input stream
	 *
	 * @param inStream
	 * @return a byte array
	 * @throws IOException
	 */
	private byte[] readBytes(InputStream inStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// Reads one byte at a time until end of stream; an empty stream gives an empty array.
		int i = inStream.read();
		while (i != -1) {
			byteBuffer.write(i);
			i = inStream.read();
		}

		return byteBuffer.toByteArray();
	}

	/**
	 * Returns a String object containing the content of the input stream
	 * 
	 * @param inStream
	 * @return a String object
	 * @throws IOException
	 */
	private String readString(InputStream inStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,"UTF-8"));

		StringBuffer sb = new StringBuffer();
		String line = null;
		// readLine drops line terminators, so "a\nb" comes back as "ab".
		while( (line = reader.readLine()) != null )
		{
			sb.append(line);
		}

		return sb.toString();
	}

	private static String encodeQueryPart(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Static function that issues a request with optional json content to the provided endpoint. The partner id,
	 * locale, session id (if available) and json content are sent.
	 *
     * @param requestId  A unique request identifier
	 * @param endpoint  The endpoint of the api
     * @param urlArgs  An array of String values to be plugged into the URL in a specific way defined by the endpoint's URL string
     * @param postBody  An optional json body to send with the request
	 * @param responseListener  The listener to receive the response
	 */
	static void requestJson(String requestId, RestApi.ApiEndpoint endpoint, String[] urlArgs, JsonObject postBody, ResponseListener responseListener) throws RequestException {
		// Senders created by the static functions have no optional headers and no redirect
		// listener.
		HttpRequestSender sender = new HttpRequestSender(null);

		sender.sendJsonRequest(requestId, endpoint, urlArgs, postBody, responseListener);
	}

	static void requestJsonBinary(String requestId, RestApi.ApiEndpoint endpoint, String[] urlArgs, JsonObject postBody, ResponseListener responseListener) throws RequestException {
		HttpRequestSender sender = new HttpRequestSender(null);

		sender.executeBinary(requestId, endpoint, urlArgs, postBody, responseListener);
	}
	
	/**
	 * Static function that issues a POST request with multi-part form data content to the provided endpoint. The
	 * request contains a list of parts representing key-value items of string data and file uploads.
	 *
     * @param requestId  A unique identifier for this request
	 * @param endpoint  The endpoint to which the request will be sent
     * @param urlArgs  An array of String objects that will be plugged into the URL endpoint in a specific way (defined by the endpoint's URL pattern)
     * @param formData  An array of MultipartFormData objects defining the form content
	 * @param responseListener  The listener to receive the response
	 */
	static void requestMultipart(String requestId, RestApi.ApiEndpoint endpoint, String[] urlArgs, MultipartFormData[] formData, ResponseListener responseListener) throws RequestException {
		HttpRequestSender sender = new HttpRequestSender(null);

		sender.sendMultipart(requestId, endpoint, urlArgs, formData, responseListener);
	}

	/**
	 * Builds the url using the provided parameters
	 *
     * @param endpoint  The endpoint to hit
	 * @param args  An array of String objects to plug into the url
     * @return A url or null if the endpoint couldn't be associated with a base url
	 */
	private static String buildUrl(RestApi.ApiEndpoint endpoint, String[] args)
	{
		String baseUrl = RestApi.getBaseUrl(endpoint);

		// A null or empty base url makes every request method report code 0.
		if( baseUrl == null || baseUrl.equals("") )
			return null;

		String endpointPath = endpoint.getEndpoint().buildUrl(args);
		String url = baseUrl + endpointPath;
		return url;
	}
	
	/**
	 * Exception declared by the static request functions.
	 */
	class RequestException extends Exception
	{
		private static final long serialVersionUID = 3376357718815785869L;
	}

	interface ResponseRedirectListener {
		abstract void onRedirect(String redirectUrl);
	}
}

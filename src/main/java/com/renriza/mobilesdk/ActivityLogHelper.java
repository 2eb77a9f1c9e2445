/*
 * Collects timestamped media-connection events for one video attempt and one audio attempt into
 * two JSON descriptions, and uploads each description as an issue log. A start method sets that
 * stream's started flag and posts a timeout task to a background handler thread. While a log is
 * started, frame milestones and connection results are appended as keyed items; items that arrive
 * at any other time are dropped. The timeout task appends a final status and flushes, and callers
 * may flush or reset earlier. A flush uploads through ActivityLogManager with this object as
 * listener, then clears the state and cancels the pending task.
 */
package com.renriza.mobilesdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.JsonObject;
import com.renriza.im.ServerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityLogHelper implements ActivityLogManager.LogPostListener {
	private static final String TAG = ActivityLogHelper.class.getSimpleName();
	private String deviceAlias;
	/**
	 * Set only by the start methods and cleared only by the reset methods; every milestone setter
	 * and append method checks it first.
	 */
	private boolean videoLogStarted = false;
	private boolean audioLogStarted = false;
	private boolean gotFirstFrame = false;
	private boolean gotFirstKeyFrame = false;
	private boolean decodedFirstKeyFrame = false;

	private JsonObject videoLogDescription = new JsonObject();
	private JsonObject audioLogDescription = new JsonObject();

	private int videoItemCount = 0;
	private int audioItemCount = 0;
	private long videoStartMillis = 0;
	private long audioStartMillis = 0;
	/**
	 * Both handlers use the same log thread's looper, so the video and audio timeout tasks run one
	 * at a time on that thread.
	 */
	private Handler videoHandler;
	private Handler audioHandler;
	private String lastVideoConnectionType;
	private String lastAudioConnectionType;

	/**
	 * Built eagerly; because the constructor is public, any other instance creates and starts a
	 * log thread of its own.
	 */
	private static final ActivityLogHelper instance = new ActivityLogHelper();

	public ActivityLogHelper() {

		HandlerThread logThread = new HandlerThread("ActivityLogThread");
		logThread.start();
		videoHandler = new Handler(logThread.getLooper());
		audioHandler = new Handler(logThread.getLooper());
	}

	public static ActivityLogHelper getInstance() {
		return instance;
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public void startVideoLog() {
		videoLogStarted = true;
		// The server timeout is in seconds, so a value of 30 delays the task by 30000 ms. Each
		// call posts another copy of the task, and resetVideoLog removes every pending copy.
		videoHandler.postDelayed(videoLogTask, ServerManager.getMediaConnectionLogTimeout() * 1000);
	}

	public boolean isVideoLogStarted() {
		return videoLogStarted;
	}

	public void startAudioLog() {
		audioLogStarted = true;
		audioHandler.postDelayed(audioLogTask, ServerManager.getMediaConnectionLogTimeout() * 1000);
	}

	public boolean isAudioLogStarted() {
		return audioLogStarted;
	}

	public boolean gotFirstFrame() {
		return gotFirstFrame;
	}

	public void setGotFirstFrame() {
		if (this.videoLogStarted) {
			gotFirstFrame = true;

			Bundle data = new Bundle();
			// An unset connection type makes this "null GD"; trim matters only when the type is
			// empty, where it turns " GD" into "GD".
			data.putString("cn", (getLastVideoConnectionType() + " GD").trim());
			addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), data);
		}
	}

	public boolean gotFirstKeyFrame() {
		return gotFirstKeyFrame;
	}

	public void setGotFirstKeyFrame() {
		if (this.videoLogStarted) {
			gotFirstKeyFrame = true;

			Bundle data = new Bundle();
			data.putString("cn", (getLastVideoConnectionType() + " KF").trim());
			addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), data);
		}
	}

	public boolean decodedFirstKeyFrame() {
		return decodedFirstKeyFrame;
	}

	public void setDecodedFirstKeyFrame() {
		if (this.videoLogStarted) {
			decodedFirstKeyFrame = true;

			Bundle data = new Bundle();
			data.putString("cn", (getLastVideoConnectionType() + " DS").trim());
			addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), data);
		}
	}

	public String getLastVideoConnectionType() {
		return lastVideoConnectionType;
	}

	public void setLastVideoConnectionType(String lastVideoConnectionType) {
		this.lastVideoConnectionType = lastVideoConnectionType;
	}

	public String getLastAudioConnectionType() {
		return lastAudioConnectionType;
	}

	public void setLastAudioConnectionType(String lastAudioConnectionType) {
		this.lastAudioConnectionType = lastAudioConnectionType;
	}

	/**
	 * Synchronized on this instance, like the resets and flushes, so items from caller threads and
	 * from the timeout task do not interleave. The first item after a reset fixes the time origin
	 * and carries an absolute "tm" stamp. Each key is the zero-based item index plus the
	 * milliseconds since that origin, so a third item 1250 ms after the first is keyed "2_1250".
	 */
	public synchronized void addVideoConnectionLogDescriptionItem(long timeMillis, Bundle data) {
		if (videoLogStarted) {
			++videoItemCount;

			JsonObject dataJson = new JsonObject();

			if (videoItemCount == 1) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US);
				String timeStr = formatter.format(new Date(timeMillis));
				videoStartMillis = timeMillis;
				dataJson.addProperty("tm", timeStr);
			}
			String key = (videoItemCount - 1) + "_" + (timeMillis - videoStartMillis);

			for (String k : data.keySet()) {
				dataJson.addProperty(k, data.getString(k));
			}

			videoLogDescription.add(key, dataJson);
		}
	}

	public synchronized void addAudioConnectionLogDescriptionItem(long timeMillis, Bundle data) {
		if (audioLogStarted) {
			++audioItemCount;

			JsonObject dataJson = new JsonObject();

			if (audioItemCount == 1) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US);
				String timeStr = formatter.format(new Date(timeMillis));
				audioStartMillis = timeMillis;
				dataJson.addProperty("tm", timeStr);
			}
			// The audio key uses seconds as a double, so the same third item is keyed "2_1.25" and
			// the first item is keyed "0_0.0".
			double seconds = (timeMillis - audioStartMillis) / 1000.0;
			String key = (audioItemCount - 1) + "_" + seconds;

			for (String k : data.keySet()) {
				dataJson.addProperty(k, data.getString(k));
			}

			audioLogDescription.add(key, dataJson);
		}
	}

	/**
	 * Sends nothing when the description is null or serializes to "{}", which means no item was
	 * added since the last reset. A missing current user leaves the user alias null. The app id,
	 * name and version are filled only when the app context and package manager are present. Any
	 * exception is swallowed, so a flush still goes on to its reset.
	 */
	public void postMediaConnectionLog(String deviceAlias, JsonObject descr) {
		try {
			if (descr == null || descr.isJsonNull()) {
				return;
			}

			String descrStr = descr.toString();

			if (descrStr == null || descrStr.isEmpty() || "{}".equals(descrStr)) {
				return;
			}

			LogItem logItem = new LogItem();
			String userAlias = null;

			try {
				userAlias = AuthenticationManager.getInstance().getCurrentUser()
						.getAlias();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			logItem.setUserAlias(userAlias);
			logItem.setDeviceAlias(deviceAlias);
			logItem.setLogType(LogItem.LogType.ISSUE);
			logItem.setCategory("live_stream");
			logItem.setAction("media_connection");
			logItem.setCode("action_result_failed");

			if (descr != null) {
				logItem.setDescr(descrStr);
			}

			if (SdkConfig.getAppContext() != null) {
				ApplicationInfo appInfo = SdkConfig.getAppContext().getApplicationInfo();
				if (appInfo != null) {
					logItem.setClientAppId(appInfo.packageName);

					PackageManager packageManager = SdkConfig.getAppContext().getPackageManager();
					if (packageManager != null) {
						logItem.setClientAppName((String)appInfo.loadLabel(packageManager));

						try {
							logItem.setClientAppVersion(packageManager.getPackageInfo(appInfo.packageName, 0).versionName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}

			ActivityLogManager.sendLog(logItem, this);
		} catch(Exception e) {}
	}

	/**
	 * Replaces the description with a new empty object, so the next item becomes item 0 with a new
	 * origin. Removing the callback cancels a timeout task that has not run yet.
	 */
	public synchronized void resetVideoLog() {
		videoLogStarted = false;
		gotFirstFrame = false;
		gotFirstKeyFrame = false;
		decodedFirstKeyFrame = false;

		videoLogDescription = new JsonObject();
		videoItemCount = 0;
		videoStartMillis = 0;

		videoHandler.removeCallbacks(videoLogTask);
	}

	public synchronized void flushVideoLog() {
		postMediaConnectionLog(deviceAlias, videoLogDescription);
		resetVideoLog();
	}

	/**
	 * Uploads only when more than 5000 ms have passed since the first item; shorter attempts are
	 * discarded. With no item since the last reset the origin is 0, so the test passes, but
	 * postMediaConnectionLog then skips the empty description.
	 */
	public void flushVideoLogOnStop() {
		if (System.currentTimeMillis() - videoStartMillis > 5 * 1000) {
			flushVideoLog();
		} else {
			resetVideoLog();
		}
	}

	public synchronized void resetAudioLog() {
		audioLogStarted = false;
		audioLogDescription = new JsonObject();
		audioItemCount = 0;
		audioStartMillis = 0;

		audioHandler.removeCallbacks(audioLogTask);
	}

	public synchronized void flushAudioLog() {
		postMediaConnectionLog(deviceAlias, audioLogDescription);
		resetAudioLog();
	}

	/**
	 * The last matching test decides the status. No key frame gives "NK", and a key frame that was
	 * never decoded gives "DF". Otherwise a missing first frame gives "ND", and when all three
	 * milestones were reached no item is added. The log is flushed in every case.
	 */
	Runnable videoLogTask = new Runnable() {
		public void run() {
			Bundle data = new Bundle();
			String suffix = null;

			if (!gotFirstFrame) {
				suffix = " ND";
			}

			if (!gotFirstKeyFrame) {
				suffix = " NK";
			} else {
				if (!decodedFirstKeyFrame) {
					suffix = " DF";
				}
			}

			if (suffix != null) {
				data.putString("cn", (getLastVideoConnectionType() + suffix).trim());
				addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), data);
			}

			flushVideoLog();
		}
	};

	/**
	 * Runs only if no reset cancelled it first. It always records "ND" for the last audio
	 * connection type and then flushes.
	 */
	Runnable audioLogTask = new Runnable() {
		public void run() {
			Bundle data = new Bundle();
			data.putString("cn", (getLastAudioConnectionType() + " ND").trim());
			addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), data);
			flushAudioLog();
		}
	};

	@Override
	public void onLogPostSucceeded() { }

	@Override
	public void onLogPostFailed(int errorCode, ErrorResponse response) {
		// Any exception while reading the response is caught here and never reaches the caller.
		try {
			LogUtils.println(TAG, "onLogPostFailed. " + "errorCode="
					+ errorCode);

			if (response != null && response.getErrors() != null) {
				LogUtils.println(TAG, "response: "
						+ response.getErrors().get(0));
			}
		} catch (Exception e) { }
	}
}

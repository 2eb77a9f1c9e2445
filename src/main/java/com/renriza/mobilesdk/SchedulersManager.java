/*
 * Fronts the scheduler web API and keeps a local registry of the schedulers it has parsed. Each
 * request method stores a request type in a Bundle, registers it through the inherited register
 * call to get a command id, and passes that id to SchedulerApi with this object as the response
 * listener. When a response arrives, handleResponse looks up the Bundle by command id and branches
 * on the request type. It parses schedulers with Gson, which also adds them to the registry, calls
 * the matching listener method and finally unregisters the id. getScheduler, getSchedulers and
 * existsActiveNotificationFilter read only the registry, so they see just what earlier responses
 * filled in.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SchedulersManager extends RequestStateStore implements ResponseListener  {

	private SchedulerRegistry schedulerCache = new SchedulerRegistry();
	private final SchedulerApi apiClient;
	/**
	 * May be null; every callback site checks it before calling.
	 */
	private SchedulersApiListener listener;

	public SchedulersManager(String partnerId, String locale, SchedulersApiListener listener) {
		this.apiClient = new SchedulerApi();
		this.listener = listener;
	}

	/**
	 * Served from the local registry only; it makes no network call.
	 */
	public Scheduler getScheduler(String schedulerId) {
		return schedulerCache.getScheduler(schedulerId);
	}

	public ArrayList<Scheduler> getSchedulers(String deviceId) {
		return schedulerCache.getSchedulersForDevice(deviceId);
	}

	/**
	 * Answers from cached schedulers only, so it reflects the last list or scheduler responses
	 * received.
	 */
	public boolean existsActiveNotificationFilter(String deviceId) {
		return schedulerCache.hasFeedNotificationScheduler(deviceId);
	}

	public void retrieveSchedulerList(String requestId, String deviceId) {
		Bundle requestBundle = new Bundle();
		requestBundle.putString("REQUEST_TYPE", "GET_SCHEDULER_LIST");
		// The returned command id, not the caller's requestId, is what SchedulerApi echoes back to
		// onResponseReceived.
		String schedCmdId = register(requestId, requestBundle);
		apiClient.listSchedulers(schedCmdId, deviceId, this);
	}

	public void retrieveSchedulerById(String requestId, String schedulerId, Bundle extraInfo) {
		Bundle requestBundle = new Bundle();
		requestBundle.putString("REQUEST_TYPE", "GET_SCHEDULER");
		String schedCmdId = register(requestId, requestBundle);
		apiClient.getSchedulerById(schedCmdId, schedulerId, this);
	}

	public void addScheduler(String requestId, Scheduler scheduler, Bundle extraInfo) {
		Bundle requestBundle = new Bundle();
		// This request type is routed to onSchedulerAdded and onSchedulerAddFailed in
		// handleResponse.
		requestBundle.putString("REQUEST_TYPE", "ADD_OR_UPDATE_SCHEDULER");
		String schedCmdId = register(requestId, requestBundle);
		apiClient.addScheduler(schedCmdId, scheduler, this);
	}

	public void updateScheduler(String requestId, String schedulerId, Scheduler scheduler, Bundle extraInfo) {
		Bundle requestBundle = new Bundle();
		requestBundle.putString("REQUEST_TYPE", "UPDATE_SCHEDULER");
		String schedCmdId = register(requestId, requestBundle);
		apiClient.updateSchedulerById(schedCmdId, schedulerId, scheduler, this);
	}

	public void deleteScheduler(String requestId, String schedulerId, Bundle extraInfo) {
		Bundle requestBundle = new Bundle();
		requestBundle.putString("REQUEST_TYPE", "DELETE_SCHEDULER");
		// handleResponse does not parse the body of a delete response, so the id is kept here to
		// remove the cached scheduler on success.
		requestBundle.putString("schedulerId", schedulerId);
		String schedCmdId = register(requestId, requestBundle);
		apiClient.deleteSchedulerById(schedCmdId, schedulerId, this);
	}

	@Override
	public void onResponseReceived(String requestId, ApiResponse response) {
		handleResponse(requestId, response);
	}

	private void handleResponse(String schedCmdId, ApiResponse apiResponse) {

		int responseCode = apiResponse.getResponseCode();
		JsonObject json = apiResponse.getJson();
		// This value is passed to every listener callback as the request identifier.
		String id = getRequestType(schedCmdId);
		Bundle requestBundle = getRequestBundle(schedCmdId);
		// Switching on a null string throws NullPointerException, so the command id must still be
		// registered with a REQUEST_TYPE entry when its response arrives.
		String requestType = requestBundle.getString("REQUEST_TYPE");
		switch (requestType) {
			case "GET_SCHEDULER_LIST" :
				// Only 200 counts as success; any other code, including other 2xx codes, goes to
				// the failure callback.
				if (isSuccessCode(responseCode)) {
					// May be null if the body was malformed; the listener receives it as is.
					List<Scheduler> schedulers = parseSchedulerList(json);
					if (listener != null) {
						listener.onSchedulerListReceived(id, schedulers);
					}
				} else {
					if (listener != null) {
						// The raw response text is passed only when a JSON body was parsed;
						// otherwise the listener gets an empty string.
						String responseText = json != null ? apiResponse.getResponse() : "";
						listener.onSchedulerListLoadingFailed(id, responseCode, responseText);
					}
				}
				break;
			case "GET_SCHEDULER" :
				if (isSuccessCode(responseCode)) {
					Scheduler scheduler = parseScheduler(json);
					if (listener != null) {
						listener.onSchedulerReceived(id, scheduler);
					}
				} else {
					if (listener != null) {
						String responseText = json != null ? apiResponse.getResponse() : "";
						listener.onSchedulerLoadingFailed(id, responseCode, responseText);
					}
				}
				break;
			case "UPDATE_SCHEDULER" :
				if (isSuccessCode(responseCode)) {
					Scheduler scheduler = parseScheduler(json);
					if (listener != null) {
						listener.onSchedulerUpdated(id, scheduler);
					}
				} else {
					if (listener != null) {
						String responseText = json != null ? apiResponse.getResponse() : "";
						listener.onSchedulerUpdateFailed(id, responseCode, responseText);
					}
				}
				break;
			case "ADD_OR_UPDATE_SCHEDULER" :
				if (isSuccessCode(responseCode)) {
					Scheduler scheduler = parseScheduler(json);
					if (listener != null) {
						listener.onSchedulerAdded(id, scheduler);
					}
				} else {
					if (listener != null) {
						String responseText = json != null ? apiResponse.getResponse() : "";
						listener.onSchedulerAddFailed(id, responseCode, responseText);
					}
				}
				break;
			case "DELETE_SCHEDULER" :
				if (isSuccessCode(responseCode)) {
					String schedulerId = requestBundle.getString("schedulerId");
					// The cache is updated before the listener runs, so a lookup made inside
					// onSchedulerDeleted no longer finds the scheduler.
					removeScheduler(schedulerId);
					if (listener != null) {
						listener.onSchedulerDeleted(id);
					}
				} else {
					if (listener != null) {
						String responseText = json != null ? apiResponse.getResponse() : "";
						listener.onSchedulerDeleteFailed(id, responseCode, responseText);
					}
				}
				break;
		}
		// Runs after any branch, successful or not, and also for an unmatched request type, so
		// each command id is released once its response is handled.
		unregister(schedCmdId);
	}

	private boolean isSuccessCode(int responseCode) {
		return responseCode == 200;
	}

	/**
	 * Reads the "list" array and parses each element. Any exception, such as a null body, a
	 * missing key or a non-object element, makes the whole result null rather than a partial list.
	 * Elements parsed before the failure stay in the registry, because parseScheduler caches each
	 * one.
	 */
	private List<Scheduler> parseSchedulerList(JsonObject json) {
		List<Scheduler> schedulers = null;
		try {
			schedulers = new ArrayList<Scheduler>();
			JsonArray schedulerArray = json.get("list").getAsJsonArray();
			for (int i=0; i<schedulerArray.size(); i++) {
				schedulers.add(parseScheduler(schedulerArray.get(i).getAsJsonObject()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			schedulers = null;
		}
		return schedulers;
	}

	/**
	 * A successful parse is added to the registry before it is returned; this is the only place
	 * shown where the registry is filled. Any exception is printed and turned into a null result.
	 */
	private Scheduler parseScheduler(JsonObject json) {
		Scheduler scheduler = null;
		try {
			scheduler = GsonProvider.getGson().fromJson(json, Scheduler.class);
			schedulerCache.addScheduler(scheduler);
		} catch (Exception e) {
			e.printStackTrace();
			scheduler = null;
		}
		return scheduler;
	}

	private void removeScheduler(String schedulerId) {
		try {
			// Errors from the registry are printed and swallowed, so a successful delete still
			// reaches the listener.
			schedulerCache.removeScheduler(schedulerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

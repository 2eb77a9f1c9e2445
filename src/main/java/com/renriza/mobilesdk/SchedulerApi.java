/*
 * Issues the scheduler REST calls: list, get, update, add and delete. Each method builds an
 * optional JSON body and optional path arguments, then passes them with the caller's request id
 * and listener to HttpRequestSender.requestJson, so results arrive through that listener. A
 * RequestException is printed and swallowed, so callers never see it thrown.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class SchedulerApi {

    void listSchedulers(String requestId, String deviceId, ResponseListener responseListener) {
        try {
            JsonObject jsonObject = new JsonObject();
            // The device id travels in the JSON body, not as a path argument.
            jsonObject.add("deviceId", new JsonPrimitive(deviceId));

            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.SCHEDULERS_LIST, null, jsonObject, responseListener);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    void getSchedulerById(String requestId, String schedulerId, ResponseListener responseListener) {
        try {
            // The scheduler id is the only path argument, and the request carries no body.
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.SCHEDULERS_GET_BY_ID, new String[]{schedulerId}, (JsonObject)null, responseListener);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    void updateSchedulerById(String requestId, String schedulerId, Scheduler scheduler, ResponseListener responseListener){
        try {
            // A null scheduler serializes to JSON null, and getAsJsonObject then throws an
            // IllegalStateException, which the RequestException catch does not handle.
            JsonObject jsonObject = GsonProvider.getGson().toJsonTree(scheduler).getAsJsonObject();
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.SCHEDULERS_UPDATE_BY_ID, new String[]{schedulerId}, jsonObject, responseListener);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    void addScheduler(String requestId, Scheduler scheduler, ResponseListener responseListener){
        try {
            JsonObject jsonObject = GsonProvider.getGson().toJsonTree(scheduler).getAsJsonObject();
            // Same body as an update, but with no path arguments.
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.SCHEDULERS_ADD, null, jsonObject, responseListener);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    void deleteSchedulerById(String requestId, String schedulerId, ResponseListener responseListener) {
        try {
            // Like a get, only the id goes in the path, with no body.
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.SCHEDULERS_DELETE_BY_ID, new String[]{schedulerId}, (JsonObject)null, responseListener);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fetches and updates the current user and manages the user's email subscription list. Each
 * request method registers a PendingRequest under the caller's tag and then sends, and
 * onResponseReceived dispatches on the stored endpoint. Responses update UsersManager: the fetched
 * user replaces the current user, and the fetched list replaces the subscription list. A
 * successful subscription update is rebuilt from a JSON string saved on the request, which then
 * replaces entries of the same name in the cached list.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class UsersRequests implements ResponseListener {

    /** Retrieves the current user*/
    void retrieveCurrentUser(String requestTag, final UsersManager.OnUserRetrievalFinishedListener listener) {
        // This is the only method here that reports a send failure to its listener, using response
        // code 0 and a null error.
        try {
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.USERS_CURRENT, listener);

            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.USERS_CURRENT, (String[]) null, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            if (listener != null) {
                listener.onUserRetrievalFailed(0, null);
            }
        }
    }

    /**Updates the current user*/
    void updateCurrentUser(String requestTag, final UsersManager.OnUserUpdateListener listener) {
        // The body is the current user as it stands in UsersManager at call time. A null current
        // user serializes to JSON null, which getAsJsonObject rejects with an exception. A
        // RequestException is swallowed with no callback and no log.
        try {
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.USERS_CURRENT_UPDATE, listener);

            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);
            RenrizaUser user = UsersManager.getInstance().getCurrentUser();
            JsonObject json = GsonProvider.getGson().toJsonTree(user).getAsJsonObject();

            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.USERS_CURRENT_UPDATE, null, json, this);
        } catch (HttpRequestSender.RequestException e) {

        }
    }

    void retrieveEmailSubscriptionList(String requestTag, final UsersManager.EmailSubscriptionListListener listener) {
        try {
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.USERS_GET_EMAIL_SUBSCRIPTION_LIST, listener);

            RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);
            HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.USERS_GET_EMAIL_SUBSCRIPTION_LIST, (String[]) null, (JsonObject) null, this);
        } catch (HttpRequestSender.RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null subscription sends nothing and makes no callback. The subscription name becomes the
     * URL token. The JSON is also saved as a string param, because the response handler rebuilds
     * the updated subscription from it instead of from the server's reply.
     */
    void updateEmailSubscription(String requestTag, final EmailSubscription subscription, final UsersManager.EmailSubscriptionUpdateListener listener) {
        if (subscription != null) {

            try {
                PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.USERS_EMAIL_SUBSCRIBE, listener);
                JsonObject emailSubJson = GsonProvider.getGson().toJsonTree(subscription, EmailSubscription.class).getAsJsonObject();
                pendingRequest.putParam("subscription_str", GsonProvider.getGson().toJson(emailSubJson));

                RequestRegistry.getInstance().addRequest(requestTag, pendingRequest);

                String[] urlTokens = { subscription.getName() };
                HttpRequestSender.requestJson(requestTag, RestApi.ApiEndpoint.USERS_EMAIL_SUBSCRIBE, urlTokens, emailSubJson, this);
            } catch (HttpRequestSender.RequestException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResponseReceived(String requestTag, ApiResponse apiResponse) {
        // error stays null when a failure response carries no JSON, and the listener receives it
        // that way.
        ErrorResponse error = null;
        PendingRequest pendingRequest = RequestRegistry.getInstance().getRequest(requestTag);
        if (apiResponse == null || pendingRequest == null || pendingRequest.getEndpoint() == null) {
            return;
        }

        int responseCode = apiResponse.getResponseCode();
        ApiListener listener = pendingRequest.getListener();
        switch (pendingRequest.getEndpoint()) {
            case USERS_CURRENT:
                if (responseCode == 200) {
                    RenrizaUser user = GsonProvider.getGson().fromJson(apiResponse.getJson(), RenrizaUser.class);

                    // If the current user's alias from the server is null but
                    // we have a non-null alias in the SDK, set the current user's
                    // alias to this value.
                    if (user != null && user.getAlias() == null) {
                        RenrizaUser existingUser = UsersManager.getInstance().getCurrentUser();
                        if (existingUser != null && existingUser.getAlias() != null) {
                            user.setAlias(existingUser.getAlias());
                        }
                    }

                    if(UsersManager.getInstance() != null) {
                        // The user, with any carried-over alias, is stored before the listener is
                        // called, so the listener sees the new current user; a null body stores
                        // null.
                        UsersManager.getInstance().setCurrentUser(user);
                    }

                    if (listener != null) {
                        ((UsersManager.OnUserRetrievalFinishedListener) listener).onUserRetrievalSucceeded(user);
                    }
                } else {
                    if (apiResponse != null && apiResponse.getJson() != null) {
                        error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                    }

                    if (listener != null) {
                        ((UsersManager.OnUserRetrievalFinishedListener) listener).onUserRetrievalFailed(responseCode, error);
                    }
                }
                break;
            case USERS_CURRENT_UPDATE:
                if (responseCode == 200) {
                    if (listener != null) {
                        ((UsersManager.OnUserUpdateListener) listener).onUserUpdateSucceeded();
                    }
                } else {
                    // Update failures are reported without parsing the response body, so the error
                    // is always null.
                    if (listener != null) {
                        ((UsersManager.OnUserUpdateListener) listener).onUserUpdateFailed(responseCode, null);
                    }
                }
                break;
            case USERS_GET_EMAIL_SUBSCRIPTION_LIST:
                if (responseCode == 200) {
                    JsonObject json = apiResponse.getJson();
                    Type list = new TypeToken<ArrayList<EmailSubscription>>(){}.getType();

                    // Without an "items" array the cached list is not replaced, yet the success
                    // callback still runs.
                    if (json != null && json.get("items") != null) {
                        List<EmailSubscription> subscriptions = GsonProvider.getGson().fromJson(json.get("items"), list);
                        UsersManager.getInstance().setEmailSubscriptionList(subscriptions);
                    }

                    if (listener != null) {
                        ((UsersManager.EmailSubscriptionListListener) listener).onEmailSubscriptionListRetrievalSucceeded();
                    }
                } else {
                    if (apiResponse != null && apiResponse.getJson() != null) {
                        error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                    }

                    if (listener != null) {
                        ((UsersManager.EmailSubscriptionListListener) listener).onEmailSubscriptionListRetrievalFailed(responseCode, error);
                    }
                }
                break;
            case USERS_EMAIL_SUBSCRIBE:
                if (responseCode == 200) {
                    // The updated subscription comes from the JSON saved when the request was
                    // sent, not from the response.
                    String jsonStr = pendingRequest.getParam("subscription_str");
                    EmailSubscription updatedSubscription = GsonProvider.getGson().fromJson(jsonStr, EmailSubscription.class);
                    List<EmailSubscription> subscriptions = UsersManager.getInstance().getEmailSubscriptionList();

                    if (updatedSubscription != null && subscriptions != null) {
                        // Every cached entry whose name equals the updated one is replaced in
                        // place. For example, with the cached list [news, offers] and an update
                        // named "offers", index 1 is replaced. A name not found in the list is not
                        // added.
                        for (int i=0; i<subscriptions.size(); i++) {
                            if (updatedSubscription.getName() != null && updatedSubscription.getName().equals(subscriptions.get(i).getName())) {
                                UsersManager.getInstance().getEmailSubscriptionList().set(i, updatedSubscription);
                            }
                        }
                    }

                    if (listener != null) {
                        ((UsersManager.EmailSubscriptionUpdateListener) listener).onEmailSubscriptionUpdateSucceeded();
                    }
                } else {
                    if (apiResponse != null && apiResponse.getJson() != null) {
                        error = GsonProvider.getGson().fromJson(apiResponse.getJson(), ErrorResponse.class);
                    }

                    if (listener != null) {
                        ((UsersManager.EmailSubscriptionUpdateListener) listener).onEmailSubscriptionUpdateFailed(responseCode, error);
                    }
                }
                break;
        }
    }
}

/*
 * Sends the friend-list and friend-delete requests and dispatches their replies, using the same
 * tag-keyed RequestRegistry entry that pairs an endpoint with a listener. Unlike the face
 * requests, a RequestException while sending is reported at once to the listener's failure
 * callback with code 0 and a null error. Listeners may be null: each callback is guarded, and
 * replies are still processed without one. A successful list reply hands the friends to
 * FriendsManager's cache rather than to the listener.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

//-----------------------------------------------------------------------------------------------//
//
// This class issues all API requests for friends.
//
//-----------------------------------------------------------------------------------------------//

class FriendsRequests implements ResponseListener
{

    void getFriendList(String tag, FriendsManager.FriendListListener listener)
    {
        try
        {
            // Store this request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FRIENDS_LIST, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.FRIENDS_LIST, (String[])null, (JsonObject)null, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            // Code 0 is not an HTTP status, so a listener can tell a failure to send apart from a
            // server rejection.
            if (listener != null)
                listener.onFriendListRetrievalFailed(0, null);
        }
    }

    /**
     * Removes the friend identified by deviceId, which is the only path parameter; no body is
     * sent.
     */
    void deleteFriend(String tag, String deviceId, FriendsManager.FriendDeleteListener listener)
    {
        try
        {
            // Store this request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FRIENDS_DELETE_FRIEND, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.FRIENDS_DELETE_FRIEND,
                                          new String[] {deviceId}, (JsonObject)null, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            if (listener != null)
                listener.onFriendDeleteFailed(0, null);
        }
    }

    // Processes responses to the friends API requests
    @Override
    public void onResponseReceived(String requestId, ApiResponse response)
    {
        PendingRequest postResponseRequest = RequestRegistry.getInstance().get(requestId);
        // The listener is not checked here, because each callback below checks it, so caching
        // still happens when no listener was given.
        if (response == null || postResponseRequest == null || postResponseRequest.getEndpoint() == null)
            return;

        int responseCode = response.getResponseCode();
        ApiListener postResponseListener = postResponseRequest.getListener();

        switch (postResponseRequest.getEndpoint())
        {
            case FRIENDS_LIST:
            {
            	// The status code of every friend-list reply is logged before it is handled.
            	LogUtils.println("------ FRIENDS_LIST: responseCode=" + responseCode);
                if (responseCode == 200)
                {
                    // Format the response object
                	JsonObject jsonObj = response.getJson();
                	// If the body or its "items" field is missing, nothing is cached but the
                	// success callback still runs.
                	if ((jsonObj!=null) && (jsonObj.get("items")!=null))
                	{
	                    Type listType = new TypeToken<List<RenrizaUser>>() {}.getType();
	                    // The success callback carries no list, so the friends reach callers only
	                    // through the per-friend cacheFriend calls below.
	                    List<RenrizaUser> friends = GsonProvider.getGson().fromJson(jsonObj.get("items"), listType);
	
	                    if (friends != null)
	                    {
	                        // Cache the received friends
	                        for (RenrizaUser friend : friends)
	                            FriendsManager.getInstance().cacheFriend(friend);
	                    }
                	}

                    if (postResponseListener != null)
                        ((FriendsManager.FriendListListener) postResponseListener).onFriendListRetrievalSucceeded();
                }
                else
                {
                    // Format the error object
                	ErrorResponse errorResponse = null;
                	// errorResponse stays null when the failed reply has no JSON body.
                	if ((response!=null) && (response.getJson()!=null))
                		errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);

                    if (postResponseListener != null)
                        ((FriendsManager.FriendListListener) postResponseListener).onFriendListRetrievalFailed(responseCode, errorResponse);
                }
                break;
            }
            
            case FRIENDS_DELETE_FRIEND:
            {
                if (responseCode == 200)
                {
                    if (postResponseListener != null)
                        ((FriendsManager.FriendDeleteListener)postResponseListener).onFriendDeleteSucceeded();
                }
                else
                {
                    if (postResponseListener != null)
                        ((FriendsManager.FriendDeleteListener)postResponseListener).onFriendDeleteFailed(responseCode, null);
                }
                break;
            }
        }
    }
}

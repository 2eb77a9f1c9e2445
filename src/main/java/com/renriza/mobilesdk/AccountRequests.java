/*
 * Issues the account requests and routes each reply to the listener given for it. Each call first
 * registers a PendingRequest under the caller's requestId with its endpoint and listener, then has
 * HttpRequestSender send a JSON object with this object as the ResponseListener.
 * onResponseReceived looks the request up by the same id, treats 200 as success, and calls the
 * listener method for that endpoint. A RequestException while sending goes straight to the failure
 * callback, with code 0 where the callback takes one.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Properties;

//-----------------------------------------------------------------------------------------------//
//
// This class issues the account API requests: sign-up, forgotten password and username, password
// change and OAuth code grant. A send failure is reported to the listener with code 0.
//
//-----------------------------------------------------------------------------------------------//

class AccountRequests implements ResponseListener
{
    /**
     * POST /auth/signup with {"username","password","email"} plus one field per contactInfo entry,
     * its value serialised by Gson (e.g. "emailLists" -> [{"name":"basic","subscribed":true}]).
     * contactInfo may be null.
     */
    void signup(String requestId, String username, String password, String email, Properties contactInfo,
                AuthenticationManager.OnSignupFinishedListener listener)
    {
        try
        {
            // Registered before the send, so onResponseReceived can find the endpoint and the
            // listener by requestId when the reply comes back.
            RequestRegistry.getInstance().add(requestId, new PendingRequest(RestApi.ApiEndpoint.AUTH_SIGNUP, listener));
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.AUTH_SIGNUP, null,
                                          buildSignupPayload(username, password, email, contactInfo), this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            // Code 0 and no ErrorResponse mark a failure before any HTTP status existed; replies
            // always carry their real code.
            if (listener != null)
                listener.onSignupFailed(0, null);
        }
    }

    /**
     * Static and package-visible, so the body can be built without sending. Keys go through
     * String.valueOf and values through Gson's toJsonTree, so a list value becomes a JSON array. A
     * contactInfo key named username, password or email replaces that field, because
     * JsonObject.add overwrites an existing member. Extra members follow Properties iteration
     * order, which is not defined.
     */
    static JsonObject buildSignupPayload(String username, String password, String email, Properties contactInfo)
    {
        JsonObject payload = new JsonObject();
        payload.addProperty("username", username);
        payload.addProperty("password", password);
        payload.addProperty("email", email);
        if (contactInfo != null)
        {
            for (Map.Entry<Object, Object> entry : contactInfo.entrySet())
                payload.add(String.valueOf(entry.getKey()), GsonProvider.getGson().toJsonTree(entry.getValue()));
        }
        return payload;
    }

    /**
     * POST /auth/forgotPassword/initiate with {"username","email"}.
     */
    void initiateForgotPassword(String requestId, String username, String email,
                                AuthenticationManager.ForgotPasswordListener listener)
    {
        try
        {
            // Same pattern as signup: register first, then send, and a send failure goes to the
            // listener directly.
            RequestRegistry.getInstance().add(requestId, new PendingRequest(RestApi.ApiEndpoint.AUTH_FORGOT_PASSWORD, listener));
            JsonObject payload = new JsonObject();
            payload.addProperty("username", username);
            payload.addProperty("email", email);
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.AUTH_FORGOT_PASSWORD, null, payload, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            // This failure callback takes no arguments, so neither a send error nor a failed reply
            // passes a code here.
            if (listener != null)
                listener.onInitiationFailed();
        }
    }

    /**
     * POST /auth/forgotUsername/initiate with {"email"}.
     */
    void initiateForgotUsername(String requestId, String email, AuthenticationManager.ForgotUsernameListener listener)
    {
        try
        {
            RequestRegistry.getInstance().add(requestId, new PendingRequest(RestApi.ApiEndpoint.AUTH_FORGOT_USERNAME, listener));
            JsonObject payload = new JsonObject();
            payload.addProperty("email", email);
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.AUTH_FORGOT_USERNAME, null, payload, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            // Like the forgotten-password flow, failures carry no code or body.
            if (listener != null)
                listener.onInitiateForgotUsernameFailed();
        }
    }

    /**
     * POST /auth/changePassword with {"oldPassword","newPassword"} for the signed-in user.
     */
    void changePassword(String requestId, String oldPassword, String newPassword,
                        AuthenticationManager.ChangePasswordListener listener)
    {
        try
        {
            RequestRegistry.getInstance().add(requestId, new PendingRequest(RestApi.ApiEndpoint.AUTH_CHANGE_PASSWORD, listener));
            JsonObject payload = new JsonObject();
            payload.addProperty("oldPassword", oldPassword);
            payload.addProperty("newPassword", newPassword);
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.AUTH_CHANGE_PASSWORD, null, payload, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            // Code 0 with a null ErrorResponse, as for signup.
            if (listener != null)
                listener.onChangePasswordFailed(0, null);
        }
    }

    /**
     * GET /oauthServer/codeGrant?client_id=..&response_type=..&redirect_uri=.. ; the grant is the
     * "code" field of the reply.
     */
    void codeGrant(String requestId, String clientId, String responseType, String redirectUri,
                   AuthenticationManager.CodeGrantListener listener)
    {
        try
        {
            RequestRegistry.getInstance().add(requestId, new PendingRequest(RestApi.ApiEndpoint.OAUTH_CODE_GRANT, listener));
            // The three OAuth parameters travel as a JsonObject in the same argument as the POST
            // bodies of the other requests.
            JsonObject query = new JsonObject();
            query.addProperty("client_id", clientId);
            query.addProperty("response_type", responseType);
            query.addProperty("redirect_uri", redirectUri);
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.OAUTH_CODE_GRANT, null, query, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            // Code 0 means the request was never sent; reply failures pass their HTTP code.
            if (listener != null)
                listener.onCodeGrantFailed(0);
        }
    }

    /**
     * Only code 200 counts as success. Failures with a JSON body pass it on as ErrorResponse
     * where the listener takes one.
     */
    @Override
    public void onResponseReceived(String requestId, ApiResponse response)
    {
        PendingRequest pendingRequest = RequestRegistry.getInstance().get(requestId);
        // An unknown requestId, a missing reply or a request registered with a null listener
        // produces no callback at all.
        if (response == null || pendingRequest == null || pendingRequest.getEndpoint() == null || pendingRequest.getListener() == null)
            return;

        int responseCode = response.getResponseCode();
        ApiListener listener = pendingRequest.getListener();
        LogUtils.println("AccountRequests: " + pendingRequest.getEndpoint() + " responseCode=" + responseCode);

        ErrorResponse errorResponse = null;
        // Only non-200 replies with a JSON body are parsed. Example: a 409 with a JSON body yields
        // an ErrorResponse; a 500 without a body passes null.
        if (responseCode != 200 && response.getJson() != null)
            errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);

        // The endpoint saved at registration selects the branch, and each sending method stores
        // the listener type its branch casts to.
        switch (pendingRequest.getEndpoint())
        {
            case AUTH_SIGNUP:
                if (responseCode == 200)
                    ((AuthenticationManager.OnSignupFinishedListener) listener).onSignupSucceeded();
                else
                    ((AuthenticationManager.OnSignupFinishedListener) listener).onSignupFailed(responseCode, errorResponse);
                break;

            case AUTH_FORGOT_PASSWORD:
                if (responseCode == 200)
                    ((AuthenticationManager.ForgotPasswordListener) listener).onInitiationSucceeded();
                else
                    ((AuthenticationManager.ForgotPasswordListener) listener).onInitiationFailed();
                break;

            case AUTH_FORGOT_USERNAME:
                if (responseCode == 200)
                    ((AuthenticationManager.ForgotUsernameListener) listener).onInitiateForgotUsernameSucceeded();
                else
                    ((AuthenticationManager.ForgotUsernameListener) listener).onInitiateForgotUsernameFailed();
                break;

            case AUTH_CHANGE_PASSWORD:
                if (responseCode == 200)
                    ((AuthenticationManager.ChangePasswordListener) listener).onChangePasswordSucceeded();
                else
                    ((AuthenticationManager.ChangePasswordListener) listener).onChangePasswordFailed(responseCode, errorResponse);
                break;

            case OAUTH_CODE_GRANT:
                // A 200 reply without a "code" member, or without a body, still reports success,
                // with a null grant.
                if (responseCode == 200)
                {
                    JsonElement code = response.getJson() != null ? response.getJson().get("code") : null;
                    ((AuthenticationManager.CodeGrantListener) listener).onCodeGrantSucceeded(code != null ? code.getAsString() : null);
                }
                else
                {
                    ((AuthenticationManager.CodeGrantListener) listener).onCodeGrantFailed(responseCode);
                }
                break;

            // Replies for endpoints not handled here produce no callback.
            default:
                break;
        }
    }
}

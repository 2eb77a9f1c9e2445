/*
 * Sends the face-identity API calls and routes each reply to the listener the caller supplied.
 * Every request method first stores a PendingRequest holding the endpoint and listener in
 * RequestRegistry under the caller's tag, then passes that same tag to HttpRequestSender with this
 * object as the ResponseListener. onResponseReceived later looks the tag up, switches on the
 * stored endpoint and casts the stored listener to the interface that endpoint was registered
 * with. Code 200 counts as success; any other code goes to the failure callback with a reason from
 * extractErrorReason. Successful create and list replies also update the FacesManager cache.
 */
package com.renriza.mobilesdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------------------------//
//
// This class issues all API requests for face identities.
//
//-----------------------------------------------------------------------------------------------//

class FacesRequests implements ResponseListener
{
    /**
     * Creates an identity from a JSON body. For example, name "  Ann " with notifications on gives
     * {"label":"Ann","notification":{"push":true}}, and a null name leaves out "label". If sending
     * throws a RequestException, the stack trace is printed and no listener callback is made from
     * this method.
     */
    void postFaceIdentity(String requestId,
                          String identityName,
                          boolean notificationsEnabled,
                          FacesManager.OnPostFaceIdentityListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FACES_POST_IDENTITIES, listener);
            // The entry is registered before the request is sent, so it already exists when the
            // reply comes back under the same requestId and onResponseReceived looks it up.
            RequestRegistry.getInstance().add(requestId, pendingRequest);

            // Populate the payload
            JsonObject payload = new JsonObject();
            if (identityName != null)
                payload.addProperty("label", identityName.trim());

            JsonObject jsonNotification = new JsonObject();
            jsonNotification.addProperty("push", notificationsEnabled);
            // Nests the push flag under "notification", matching the nested field that the
            // multipart variant writes as "notification.push".
            payload.add("notification", new Gson().toJsonTree(jsonNotification));

            // Send the request
            HttpRequestSender.requestJson(requestId, RestApi.ApiEndpoint.FACES_POST_IDENTITIES, null, payload, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Creates an identity and uploads its first face image in one multipart request with three
     * parts: label, notification.push and file. Unlike the JSON variant, the name is neither
     * trimmed nor skipped when null.
     */
    void postFaceIdentityWithFile(String tag,
                                  String identityName,
                                  boolean notificationsEnabled,
                                  File faceImageFile,
                                  FacesManager.OnPostFaceIdentityListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FACES_POST_IDENTITIES, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            // Construct the multipart form data fields
            MultipartFormData fieldLabel = new MultipartFormData(MultipartFormData.DataType.Field);
            fieldLabel.setFieldName("label");
            fieldLabel.setFieldVale(identityName);

            MultipartFormData fieldNotifications = new MultipartFormData(MultipartFormData.DataType.Field);
            fieldNotifications.setFieldName("notification.push");
            // Multipart fields carry text only, so the flag is sent as the string "true" or
            // "false".
            fieldNotifications.setFieldVale(Boolean.toString(notificationsEnabled));

            MultipartFormData fieldFile = new MultipartFormData(MultipartFormData.DataType.File);
            fieldFile.setFieldName("file");
            fieldFile.setFieldFile(faceImageFile);

            HttpRequestSender.requestMultipart(tag, RestApi.ApiEndpoint.FACES_POST_IDENTITIES, null,
                                               new MultipartFormData[] {fieldLabel, fieldNotifications, fieldFile}, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Lists all identities; it has no path parameters and no body, and the reply is handled in the
     * FACES_GET_IDENTITIES case.
     */
    void getFaceIdentities(String tag, FacesManager.OnRetrieveFaceIdentitiesListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FACES_GET_IDENTITIES, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.FACES_GET_IDENTITIES, (String[])null, (JsonObject)null, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Replaces an identity on the server. The body is the identity serialized by
     * GsonProvider.getGson(), so only fields marked with the Expose annotation are sent, and
     * identity.getId() fills the endpoint's single path parameter. The identity must be non-null;
     * otherwise an unchecked exception escapes, because only RequestException is caught.
     */
    void updateFaceIdentity(String tag, FaceIdentity identity,
                            FacesManager.OnUpdateFaceIdentityListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FACES_PUT_IDENTITIES_ID, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            // Populate the payload
            JsonObject payload = GsonProvider.getGson().toJsonTree(identity).getAsJsonObject();

            // Send the request
            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.FACES_PUT_IDENTITIES_ID,
                                          new String[] {identity.getId()}, payload, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Deletes an identity by id and sends no body. The success callback takes no arguments, and
     * this class does not touch the FacesManager cache on delete.
     */
    void deleteFaceIdentity(String tag, String faceIdentityId,
                            FacesManager.OnDeleteFaceIdentityListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FACES_DELETE_IDENTITIES_ID, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            HttpRequestSender.requestJsonBinary(tag, RestApi.ApiEndpoint.FACES_DELETE_IDENTITIES_ID,
                                                new String[] {faceIdentityId}, null, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Adds one image to an existing identity as a single "file" multipart part. The identity id is
     * the only path parameter.
     */
    void postFaceIdentityImage(String tag, String faceIdentityId, File faceImageFile,
                               FacesManager.OnPostFaceIdentityImageListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FACES_POST_IDENTITIES_ID_IMAGE, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            // Construct the multipart form data field
            MultipartFormData fieldFile = new MultipartFormData(MultipartFormData.DataType.File);
            fieldFile.setFieldName("file");
            fieldFile.setFieldFile(faceImageFile);

            MultipartFormData[] fields = {fieldFile};

            HttpRequestSender.requestMultipart(tag, RestApi.ApiEndpoint.FACES_POST_IDENTITIES_ID_IMAGE,
                                               new String[] {faceIdentityId}, fields, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one identity by id; its reply is deserialized but, unlike a create reply, is not
     * cached.
     */
    void getFaceIdentity(String tag, String faceIdentityId, FacesManager.OnRetrieveFaceIdentityListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.FACES_GET_IDENTITIES_ID, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.FACES_GET_IDENTITIES_ID,
                                          new String[]{faceIdentityId}, (JsonObject)null, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the raw bytes of one image. The path parameters are ordered identity id first, then
     * image id, and the order must match the endpoint's placeholders.
     */
    void getFaceIdentityImage(String tag, String faceIdentityId, String faceImageId,
                              FacesManager.OnRetrieveFaceIdentityImageListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest =
                    new PendingRequest(RestApi.ApiEndpoint.FACES_GET_IDENTITIES_ID_IMAGE_ID, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            HttpRequestSender.requestJsonBinary(tag, RestApi.ApiEndpoint.FACES_GET_IDENTITIES_ID_IMAGE_ID,
                                                new String[] {faceIdentityId, faceImageId}, null, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Deletes one image of an identity, using the same two path parameters in the same order as
     * getFaceIdentityImage.
     */
    void deleteFaceIdentityImage(String tag, String faceIdentityId, String faceImageId,
                                 FacesManager.OnDeleteFaceIdentityImageListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest =
                    new PendingRequest(RestApi.ApiEndpoint.FACES_DELETE_IDENTITIES_ID_IMAGE_ID, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            HttpRequestSender.requestJsonBinary(tag, RestApi.ApiEndpoint.FACES_DELETE_IDENTITIES_ID_IMAGE_ID,
                                                new String[] {faceIdentityId, faceImageId}, null, this);
        }
        catch (HttpRequestSender.RequestException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The dispatcher for every request sent above. The listener cast in each case relies on the
     * endpoint and listener type having been paired at registration, so a mismatched pair would
     * fail with a ClassCastException here.
     */
    @Override
    public void onResponseReceived(String requestId, ApiResponse response)
    {
        PendingRequest pendingRequest = RequestRegistry.getInstance().get(requestId);
        // A reply with no registry entry, or with a null endpoint or listener, is dropped without
        // any callback. The entry is only read here and not removed.
        if (response == null || pendingRequest == null || pendingRequest.getEndpoint() == null || pendingRequest.getListener() == null)
            return;

        int responseCode = response.getResponseCode();
        // The JSON body is read once here and reused by the create and single-identity cases.
        JsonObject responseJson = response.getJson();

        // Call the appropriate request listener based on the response to the request
        switch (pendingRequest.getEndpoint())
        {
            case FACES_POST_IDENTITIES:
            {
                if (responseCode == 200)
                {
                    FaceIdentity faceIdentity = GsonProvider.getGson().fromJson(responseJson, FaceIdentity.class);
                    // The identity is cached before the success callback runs, so a listener that
                    // reads FacesManager already sees it.
                    FacesManager.getInstance().cacheFaceIdentity(faceIdentity);

                    ((FacesManager.OnPostFaceIdentityListener)pendingRequest.getListener())
                            .onPostFaceIdentitySucceeded(faceIdentity);
                }
                else
                {
                    ((FacesManager.OnPostFaceIdentityListener)pendingRequest.getListener())
                            .onPostFaceIdentityFailed(responseCode, extractErrorReason(response));
                }
                break;
            }

            case FACES_GET_IDENTITIES:
            {
                if (responseCode == 200)
                {
                    // The items are nested in an "items" property
                    JsonArray jsonNotifications = (JsonArray)response.getJson().get("items");

                    ArrayList<FaceIdentity> identities = null;
                    // When "items" is missing or empty, identities stays null. For example,
                    // {"items":[]} gives null rather than an empty list to both the cache and the
                    // listener.
                    if (jsonNotifications != null && jsonNotifications.size() > 0)
                    {
                        // An anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds FaceIdentity objects instead of plain maps.
                        Type listType = new TypeToken<ArrayList<FaceIdentity>>(){}.getType();
                        identities = GsonProvider.getGson().fromJson(jsonNotifications, listType);
                    }

                    // The cache receives the same list object, possibly null, before the listener
                    // is notified.
                    FacesManager.getInstance().cacheFaceIdentities(identities);
                    ((FacesManager.OnRetrieveFaceIdentitiesListener)pendingRequest.getListener())
                            .onRetrieveFaceIdentitiesSucceeded(identities);
                }
                else
                {
                    ((FacesManager.OnRetrieveFaceIdentitiesListener)pendingRequest.getListener())
                            .onRetrieveFaceIdentitiesFailed(responseCode, extractErrorReason(response));
                }
                break;
            }

            case FACES_PUT_IDENTITIES_ID:
            {
                // A successful update carries no data to the listener, and the cached copy of the
                // identity is not refreshed here.
                if (responseCode == 200)
                {

                    ((FacesManager.OnUpdateFaceIdentityListener)pendingRequest.getListener())
                            .onUpdateFaceIdentitySucceeded();
                }
                else
                {
                    ((FacesManager.OnUpdateFaceIdentityListener)pendingRequest.getListener())
                            .onUpdateFaceIdentityFailed(responseCode, extractErrorReason(response));
                }
                break;
            }

            case FACES_DELETE_IDENTITIES_ID:
            {
                if (responseCode == 200)
                {
                    ((FacesManager.OnDeleteFaceIdentityListener)pendingRequest.getListener())
                            .onDeleteFaceIdentitySucceeded();
                }
                else
                {
                    ((FacesManager.OnDeleteFaceIdentityListener)pendingRequest.getListener())
                            .onDeleteFaceIdentityFailed(responseCode, extractErrorReason(response));
                }
                break;
            }

            case FACES_POST_IDENTITIES_ID_IMAGE:
            {
                if (responseCode == 200)
                {
                    // The success callback receives the "id" field of the reply, or null when the
                    // reply has no such field.
                    String faceIdentityId = null;
                    JsonElement jsonFaceIdentityId = response.getJson().get("id");
                    if (jsonFaceIdentityId != null)
                        faceIdentityId = jsonFaceIdentityId.getAsString();

                    ((FacesManager.OnPostFaceIdentityImageListener)pendingRequest.getListener())
                            .onPostFaceIdentityImageSucceeded(faceIdentityId);
                }
                else
                {
                    ((FacesManager.OnPostFaceIdentityImageListener)pendingRequest.getListener())
                            .onPostFaceIdentityImageFailed(responseCode, extractErrorReason(response));
                }
                break;
            }

            case FACES_GET_IDENTITIES_ID:
            {
                if (responseCode == 200)
                {
                    FaceIdentity faceIdentity = GsonProvider.getGson().fromJson(responseJson, FaceIdentity.class);

                    ((FacesManager.OnRetrieveFaceIdentityListener)pendingRequest.getListener())
                            .onRetrieveFaceIdentitySucceeded(faceIdentity);
                }
                else
                {
                    ((FacesManager.OnRetrieveFaceIdentityListener)pendingRequest.getListener())
                            .onRetrieveFaceIdentityFailed(responseCode, extractErrorReason(response));
                }
                break;
            }

            case FACES_GET_IDENTITIES_ID_IMAGE_ID:
            {
                if (responseCode == 200)
                {
                    byte[] bitmapData = null;
                    // The bytes are taken only from a BinaryResponse; any other response type
                    // gives the listener null data even on code 200.
                    if (response instanceof BinaryResponse)
                        bitmapData = ((BinaryResponse) response).getData();

                    ((FacesManager.OnRetrieveFaceIdentityImageListener)pendingRequest.getListener())
                            .onRetrieveFaceIdentityImageSucceeded(bitmapData);
                }
                else
                {
                    ((FacesManager.OnRetrieveFaceIdentityImageListener)pendingRequest.getListener())
                            .onRetrieveFaceIdentityImageFailed(responseCode, extractErrorReason(response));
                }
                break;
            }

            case FACES_DELETE_IDENTITIES_ID_IMAGE_ID:
            {
                if (responseCode == 200)
                {
                    ((FacesManager.OnDeleteFaceIdentityImageListener)pendingRequest.getListener())
                            .onDeleteFaceIdentityImageSucceeded();
                }
                else
                {
                    ((FacesManager.OnDeleteFaceIdentityImageListener)pendingRequest.getListener())
                            .onDeleteFaceIdentityImageFailed(responseCode, extractErrorReason(response));
                }
                break;
            }
        }
    }


    /**
     * Returns the string in the reply's "reason" field. For example, {"reason":"Not found"} gives
     * "Not found". When the reply has no JSON body or no "reason" field, it returns "", so failure
     * callbacks receive a non-null string.
     */
    private String extractErrorReason(ApiResponse response)
    {
        String reason = "";
        if (response.getJson() != null)
        {
            JsonElement jsonReason = response.getJson().get("reason");
            if (jsonReason != null)
                reason = jsonReason.getAsString();
        }

        return reason;
    }
}

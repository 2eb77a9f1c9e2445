/*
 * Sends the highlight status, background-music and highlight-generation requests and dispatches
 * their replies through the same tag-keyed RequestRegistry entries. The sending methods catch any
 * Exception, so a failure while registering, serializing or sending is printed and no listener
 * callback is made. Replies whose entry, endpoint or listener is null are ignored. Status and
 * generation replies are reduced to the single "status" field parsed as a HighlightStatus. A
 * background-music reply is stored in HighlightsManager before its no-argument success callback
 * runs.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

//-----------------------------------------------------------------------------------------------//
//
// This class issues all API requests for highlights reels.
//
//-----------------------------------------------------------------------------------------------//

class HighlightsRequests implements ResponseListener
{

    /**
     * Asks for the current highlight status, with no path parameters and no body.
     */
    void getHighlightStatus(String tag, HighlightsManager.HighlightStatusListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.HIGHLIGHTS_STATUS, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            // Send the request
            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.HIGHLIGHTS_STATUS,
                                          (String[])null, (JsonObject)null, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the background-music source; the result reaches callers through HighlightsManager
     * rather than through the callback.
     */
    void getBackgroundMusic(String tag, HighlightsManager.BackgroundMusicListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.HIGHLIGHTS_BACKGROUND_MUSIC, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            // Send the request
            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.HIGHLIGHTS_BACKGROUND_MUSIC,
                                          (String[])null, (JsonObject)null, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Starts generating a highlight. The body is the highlight serialized with Expose-only fields.
     * A null highlight makes getAsJsonObject throw, and the broad catch below only prints that
     * exception.
     */
    void generateHighlight(String tag, Highlight highlight,
                           HighlightsManager.HighlightGenerationListener listener)
    {
        try
        {
            // Store the request for post-response processing
            PendingRequest pendingRequest = new PendingRequest(RestApi.ApiEndpoint.HIGHLIGHTS_GENERATE, listener);
            RequestRegistry.getInstance().add(tag, pendingRequest);

            // Populate the payload
            JsonObject payload = GsonProvider.getGson().toJsonTree(highlight).getAsJsonObject();

            // Send the request
            HttpRequestSender.requestJson(tag, RestApi.ApiEndpoint.HIGHLIGHTS_GENERATE, null, payload, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onResponseReceived(String requestId, ApiResponse response)
    {
        PendingRequest pendingRequest = RequestRegistry.getInstance().get(requestId);
        // All four values must be non-null for any callback to run; otherwise the reply is dropped
        // silently.
        if (response != null && pendingRequest != null &&
            pendingRequest.getEndpoint() != null && pendingRequest.getListener() != null)
        {
            int responseCode = response.getResponseCode();
            switch (pendingRequest.getEndpoint())
            {
                case HIGHLIGHTS_STATUS:
                {
                    if (responseCode == 200)
                    {
                        // A missing "status" field gives a null status to the listener. A reply
                        // with no JSON body throws inside this try, so it is printed and the
                        // failure callback is made with a null error. An exception thrown by the
                        // listener itself is caught here too.
                        boolean parsed = false;
                        try
                        {
                            HighlightsManager.HighlightStatus status =
                                    GsonProvider.getGson().fromJson(response.getJson().get("status"),
                                                                    HighlightsManager.HighlightStatus.class);
                            // The flag is set after parsing and before the callback, so an
                            // exception thrown by the listener is printed but is not followed by a
                            // second, failure callback.
                            parsed = true;

                            ((HighlightsManager.HighlightStatusListener)pendingRequest.getListener())
                                    .onHighlightStatusRetrievalSucceeded(status);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            if (!parsed)
                            {
                                ((HighlightsManager.HighlightStatusListener)pendingRequest.getListener())
                                        .onHighlightStatusRetrievalFailed(responseCode, null);
                            }
                        }

                    }
                    else
                    {
                        // On a non-200 code, the whole body is parsed as an ErrorResponse and
                        // passed on together with the code.
                        ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                        ((HighlightsManager.HighlightStatusListener)pendingRequest.getListener())
                                .onHighlightStatusRetrievalFailed(responseCode, errorResponse);
                    }
                    break;
                }

                case HIGHLIGHTS_BACKGROUND_MUSIC:
                {
                    if (responseCode == 200)
                    {
                        // Cache the background music source
                        BackgroundMusic2 backgroundMusicSource = GsonProvider.getGson().fromJson(response.getJson(), BackgroundMusic2.class);
                        // The source is stored before the success callback, which has no
                        // arguments, so listeners read it from HighlightsManager.
                        HighlightsManager.getInstance().setBackgroundMusicSource(backgroundMusicSource);

                        ((HighlightsManager.BackgroundMusicListener)pendingRequest.getListener())
                                .onBackgroundMusicRetrievalSucceeded();
                    }
                    else
                    {
                        ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                        ((HighlightsManager.BackgroundMusicListener)pendingRequest.getListener())
                                .onBackgroundMusicRetrievalFailed(responseCode, errorResponse);
                    }

                    break;
                }

                case HIGHLIGHTS_GENERATE:
                {
                    if (responseCode == 200)
                    {
                        boolean parsed = false;
                        try
                        {
                            // Follows the same rules as HIGHLIGHTS_STATUS: a missing "status"
                            // gives null, a missing body gives the failure callback with a null
                            // error, and a listener exception is printed.
                            HighlightsManager.HighlightStatus status =
                                    GsonProvider.getGson().fromJson(response.getJson().get("status"),
                                                                    HighlightsManager.HighlightStatus.class);
                            // As in the status case, this flag separates a parse failure, which
                            // triggers the failure callback, from a listener exception, which is
                            // only printed.
                            parsed = true;

                            ((HighlightsManager.HighlightGenerationListener)pendingRequest.getListener())
                                    .onHighlightGenerationSucceeded(status);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            if (!parsed)
                            {
                                ((HighlightsManager.HighlightGenerationListener)pendingRequest.getListener())
                                        .onHighlightGenerationFailed(responseCode, null);
                            }
                        }
                    }
                    else
                    {
                        // Generation errors are reported the same way as status errors, with the
                        // body parsed as an ErrorResponse.
                        ErrorResponse errorResponse = GsonProvider.getGson().fromJson(response.getJson(), ErrorResponse.class);
                        ((HighlightsManager.HighlightGenerationListener)pendingRequest.getListener())
                                .onHighlightGenerationFailed(responseCode, errorResponse);
                    }

                    break;
                }
            }
        }
    }
}

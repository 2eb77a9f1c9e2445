package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Singleton front end for highlight requests. Each call takes a fresh request id from
 * RequestStateStore and hands it, with the listener, to HighlightsRequests; results arrive only
 * through the listener.
 */
public class HighlightsManager extends RequestStateStore {

    private HighlightsRequests highlightsService;
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static HighlightsManager instance = new HighlightsManager();

    /**
     * Get the singleton instance
     * @return singleton instance.
     */
    public static HighlightsManager getInstance() {
        return instance;
    }

    /**
     * Private constructor to make sure this is a singleton
     */
    private HighlightsManager() {
        highlightsService = new HighlightsRequests();
    }

    /**
     * Retrieve the list of background music available.
     * This call will trigger the API request and callback "onBackgroundMusicRetrievalSucceeded" after
     * the list is retrieved or "onBackgroundMusicRetrievalFailed" is failed to retrieve.
     */
    public void retrieveBackgroundMusic(BackgroundMusicListener listener) {
        // A new id is taken on every call, so repeated calls are separate requests.
        String requestId = newRequestId();
        highlightsService.getBackgroundMusic(requestId, listener);

    }

    /**
     * Get the cached background music list
     * @return List of Background Music
     */
    public List<BackgroundMusic> getBackgroundMusicList() {
        // Null until setBackgroundMusicSource has stored a source. This getter reads only that
        // cached value and never starts a request.
        return backgroundMusicSource == null ? null : backgroundMusicSource.getBackgroundMusicList();
    }

    /**
     * This call will trigger the API request and callback "onHighlightStatusRetrievalSucceeded" after
     * the status is retrieved or "onHighlightStatusRetrievalFailed" is failed to retrieve.
     */
    public void retrieveStatus(HighlightStatusListener listener) {
        String requestId = newRequestId();
        highlightsService.getHighlightStatus(requestId, listener);
    }

    /**
     * This call will trigger the API request and callback "onHighlightGenerationSucceeded" after
     * the status is retrieved or "onHighlightGenerationFailed" is failed to retrieve.
     */
    public void generateHighlights(Highlight highlights, HighlightGenerationListener listener) {
        String requestId = newRequestId();
        highlightsService.generateHighlight(requestId, highlights, listener);
    }

    /*package*/ void setBackgroundMusicSource(BackgroundMusic2 source) {
        this.backgroundMusicSource = source;
    }

    private BackgroundMusic2 backgroundMusicSource;

    public enum HighlightStatus {
        @Expose
        @SerializedName("NOT_RUNNING")
        NOT_RUNNING,

        @Expose
        @SerializedName("ALREADY_RUNNING")
        ALREADY_RUNNING,

        @Expose
        @SerializedName("STARTED")
        STARTED,

        @Expose
        @SerializedName("NOT_ENABLED")
        NOT_ENABLED
    }

    public interface BackgroundMusicListener extends ApiListener {
        void onBackgroundMusicRetrievalSucceeded();

        void onBackgroundMusicRetrievalFailed(int responseCode, ErrorResponse error);
    }

    public interface HighlightStatusListener extends ApiListener {
        void onHighlightStatusRetrievalSucceeded(HighlightStatus status);

        void onHighlightStatusRetrievalFailed(int responseCode, ErrorResponse error);
    }

    public interface HighlightGenerationListener extends ApiListener {
        void onHighlightGenerationSucceeded(HighlightStatus status);

        void onHighlightGenerationFailed(int responseCode, ErrorResponse error);
    }
}

package com.renriza.mobilesdk;

import java.util.List;

/**
 * Results of SchedulersManager requests. The first argument is the id the caller passed with the
 * request; failures carry the HTTP code and the response text ("" when there was no JSON body).
 */
public interface SchedulersApiListener {
    void onSchedulerListReceived(String requestId, List<Scheduler> schedulers);

    void onSchedulerListLoadingFailed(String requestId, int responseCode, String response);

    void onSchedulerReceived(String requestId, Scheduler scheduler);

    void onSchedulerLoadingFailed(String requestId, int responseCode, String response);

    void onSchedulerUpdated(String requestId, Scheduler scheduler);

    void onSchedulerUpdateFailed(String requestId, int responseCode, String response);

    void onSchedulerAdded(String requestId, Scheduler scheduler);

    void onSchedulerAddFailed(String requestId, int responseCode, String response);

    void onSchedulerDeleted(String requestId);

    void onSchedulerDeleteFailed(String requestId, int responseCode, String response);
}

/*
 * Acts as the single entry point for current-user and email-subscription API calls. Each public
 * request method draws a fresh id from the inherited newRequestId and passes it, with the caller's
 * listener, to the shared UsersRequests client. Results come back through the listener interfaces.
 * The package-private setters let code in the same package store the current user and subscription
 * list, which the public getters then return.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.List;

public class UsersManager extends RequestStateStore {
    
    public interface OnUserRetrievalFinishedListener extends ApiListener {
        void onUserRetrievalSucceeded(RenrizaUser renrizaUser);
        void onUserRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }

    public interface OnUserUpdateListener extends ApiListener {
        void onUserUpdateSucceeded();
        void onUserUpdateFailed(int errorType, ErrorResponse errorResponse);
    }    
    
    /**
     * The success callback passes no list, so callers read getEmailSubscriptionList for the
     * result.
     */
    public interface EmailSubscriptionListListener extends ApiListener {
        void onEmailSubscriptionListRetrievalSucceeded();
        void onEmailSubscriptionListRetrievalFailed(int errorType, ErrorResponse errorResponse);
    }       
    
    public interface EmailSubscriptionUpdateListener extends ApiListener {
        void onEmailSubscriptionUpdateSucceeded();
        void onEmailSubscriptionUpdateFailed(int errorType, ErrorResponse errorResponse);
    }
       
    
    /**
     * Created eagerly, so getInstance never returns null even if init is never called.
     */
    private static UsersManager instance = new UsersManager();

    /**
     * Replaces the singleton, discarding the stored user, the subscription list and the client.
     * Callers still holding an earlier getInstance result keep using the old object.
     */
    public static void init() {
        instance = new UsersManager();
    }

    private UsersManager() {

    }

    public static UsersManager getInstance() {
        return instance;
    }

    /**
     * Null until setCurrentUser is called.
     */
    private RenrizaUser currentUser;
    
    /**
     * Starts empty rather than null, so callers can iterate it before any retrieval.
     */
    private List<EmailSubscription> emailSubscriptionList = new ArrayList<EmailSubscription>();

    private UsersRequests apiClient = new UsersRequests();

    public void retrieveCurrentUser(OnUserRetrievalFinishedListener listener) {
        String requestId = newRequestId();
        apiClient.retrieveCurrentUser(requestId, listener);
    }
    
    public void updateCurrentUser(OnUserUpdateListener listener) {
        String requestId = newRequestId();
        apiClient.updateCurrentUser(requestId, listener);
    }

    
    public void retrieveCurrentUserEmailSubscriptionList(EmailSubscriptionListListener listener) {
        String requestId = newRequestId();
        apiClient.retrieveEmailSubscriptionList(requestId, listener);
    }
    
    public void updateCurrentUserEmailSubscription(EmailSubscription emailSubscription, EmailSubscriptionUpdateListener listener) {
        String requestId = newRequestId();
        apiClient.updateEmailSubscription(requestId, emailSubscription, listener);
    }
    

    public RenrizaUser getCurrentUser() {
        return currentUser;
    }

    void setCurrentUser(RenrizaUser currentUser) {
        this.currentUser = currentUser;
    }
    
    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it change this
     * manager's state.
     */
    public List<EmailSubscription> getEmailSubscriptionList() {
        return emailSubscriptionList;
    }

    void setEmailSubscriptionList(List<EmailSubscription> emailSubscriptionList) {
        this.emailSubscriptionList = emailSubscriptionList;
    }   	
}

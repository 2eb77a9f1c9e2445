package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's friends: a cache filled by FriendsRequests, and emptied on logout. Created
 * when the class loads, so getInstance never returns null.
 */
public class FriendsManager extends RequestStateStore {

    private static FriendsManager instance = new FriendsManager();

    private final FriendsRequests friendsRequests = new FriendsRequests();

    /**
     * Keyed by user id, or by alias for a friend without an id; keeps the order friends arrived in.
     */
    private final Map<String, RenrizaUser> friends = new LinkedHashMap<String, RenrizaUser>();

    public static FriendsManager getInstance() {
        return instance;
    }

    private FriendsManager() {
    }

    /**
     * Fetches GET /friends into the cache; the listener (may be null) is told afterwards.
     */
    public void retrieveFriendList(FriendListListener listener) {
        friendsRequests.getFriendList(newRequestId(), listener);
    }

    /**
     * A copy of the cached friends, empty when there are none.
     */
    public synchronized List<RenrizaUser> getFriends() {
        return new ArrayList<RenrizaUser>(friends.values());
    }

    /**
     * The first cached friend with this alias, or null.
     */
    public synchronized RenrizaUser getFriend(String alias) {
        if (alias == null) {
            return null;
        }
        for (RenrizaUser friend : friends.values()) {
            if (alias.equals(friend.getAlias())) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Adds the friend, replacing a cached one with the same id (or alias when it has no id).
     */
    synchronized void cacheFriend(RenrizaUser friend) {
        if (friend != null) {
            friends.put(friend.getUserId() != null ? friend.getUserId() : friend.getAlias(), friend);
        }
    }

    public synchronized void clear() {
        friends.clear();
    }

    public interface FriendListListener extends ApiListener {
        void onFriendListRetrievalSucceeded();

        void onFriendListRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    public interface FriendDeleteListener extends ApiListener {
        void onFriendDeleteSucceeded();

        void onFriendDeleteFailed(int responseCode, ErrorResponse errorResponse);
    }
}

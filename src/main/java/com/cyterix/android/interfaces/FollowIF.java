package com.cyterix.android.interfaces;

/**
 * Callback carrying the follower count and follow flag, both as strings.
 */
public interface FollowIF {
    void isFollow(String followers, String isFollow);
}

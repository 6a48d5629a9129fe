package com.cyterix.android.interfaces;

/**
 * Callback of Method.addToFollow: the new follow flag ("true", another value for not following, or ""
 * when nothing changed); the second argument is unused.
 */
public interface FollowIF {
    void isFollow(String isFollow, String extra);
}

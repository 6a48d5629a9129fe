package com.cyterix.android.interfaces;

/**
 * Callback of Method.addToFollow. Despite the parameter names, the first argument is the new follow
 * flag ("true", another value for not following, or "" when nothing changed) and the second is unused.
 */
public interface FollowIF {
    void isFollow(String followers, String isFollow);
}

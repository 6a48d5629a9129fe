package com.cyterix.android.interfaces;

/**
 * Callback of Method.addToLike and Method.likeComment: the new liked flag ("true", another value for
 * not liked, or "" when nothing changed); the second argument is unused.
 */
public interface LikeIF {
    void isLiked(String isLiked, String extra);
}

package com.cyterix.android.interfaces;

/**
 * Callback of Method.addToLike and Method.likeComment. Despite the parameter names, the first argument
 * is the new liked flag ("true", another value for not liked, or "" when nothing changed) and the second
 * is unused.
 */
public interface LikeIF {
    void isLiked(String likesCount, String isLiked);
}

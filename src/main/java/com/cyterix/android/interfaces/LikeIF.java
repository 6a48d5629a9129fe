package com.cyterix.android.interfaces;

/**
 * Callback carrying the like count and liked flag, both as strings.
 */
public interface LikeIF {
    void isLiked(String likesCount, String isLiked);
}

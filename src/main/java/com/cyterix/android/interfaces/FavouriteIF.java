package com.cyterix.android.interfaces;

/**
 * Callback of Method.addToFav: the new favourite flag ("true", another value for not favourite, or ""
 * when nothing changed); the second argument is unused.
 */
public interface FavouriteIF {
    void isFavourite(String isFavourite, String extra);
}

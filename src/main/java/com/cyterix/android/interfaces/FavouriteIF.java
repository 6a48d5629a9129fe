package com.cyterix.android.interfaces;

/**
 * Callback of Method.addToFav. Despite the parameter names, the first argument is the new favourite
 * flag ("true", another value for not favourite, or "" when nothing changed) and the second is unused.
 */
public interface FavouriteIF {
    void isFavourite(String bookId, String isFav);
}

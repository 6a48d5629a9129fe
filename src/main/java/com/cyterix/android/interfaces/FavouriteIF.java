package com.cyterix.android.interfaces;

/**
 * Callback carrying a book id and its favourite flag, both as strings.
 */
public interface FavouriteIF {
    void isFavourite(String bookId, String isFav);
}

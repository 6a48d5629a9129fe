/*
 * Pairs a genre id with its name. Gson can fill it from the id and genre_name keys, or code can
 * build it directly through the constructor, whose first argument becomes the id.
 */
package com.cyterix.android.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenreSpinnerList implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("genre_name")
    private String genre_name;

    public GenreSpinnerList(String gid, String genreName) {
        this.id = gid;
        this.genre_name = genreName;
    }

    public String getId() {
        return id;
    }

    public String getGenre_name() {
        return genre_name;
    }
}

/*
 * Genre answer for getGenre: status, message, an ads_param string and the genre_list array read
 * into genreLists. Each value is kept exactly as the JSON gave it, and a missing key leaves its
 * field null.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.GenreList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GenRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("ads_param")
    private String ads_param;

    @SerializedName("genre_list")
    private List<GenreList> genreLists;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAds_param() {
        return ads_param;
    }

    public List<GenreList> getGenreLists() {
        return genreLists;
    }
}

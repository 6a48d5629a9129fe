/*
 * Holds one author row as Gson fills it from the JSON keys named in each SerializedName. The id,
 * name and image are read-only. The follower count and follow flag have setters, so both can be
 * changed on the object after parsing.
 */
package com.cyterix.android.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorList implements Serializable {

    @SerializedName("author_id")
    private String author_id;

    @SerializedName("author_name")
    private String author_name;

    @SerializedName("author_image")
    private String author_image;

    @SerializedName("author_followers")
    private String author_followers;

    /**
     * Kept as the string the server sends, not as a boolean.
     */
    @SerializedName("is_follow")
    private String is_follow;

    public String getAuthor_id() {
        return author_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_image() {
        return author_image;
    }

    public String getAuthor_followers() {
        return author_followers;
    }

    public void setAuthor_followers(String author_followers) {
        this.author_followers = author_followers;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }
}

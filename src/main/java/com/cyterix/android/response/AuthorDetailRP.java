/*
 * Holds one author's profile from a server reply, with its counts, description, share link and
 * follow state, beside the reply's status and message. All are strings mapped by Gson. Only the
 * follower count and is_follow have setters, so just those two can be changed on the object after
 * parsing.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorDetailRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("author_id")
    private String author_id;

    @SerializedName("author_name")
    private String author_name;

    @SerializedName("author_image")
    private String author_image;

    /**
     * Followers and following are separate counts, and only this one can be changed after parsing.
     */
    @SerializedName("author_followers")
    private String author_followers;

    @SerializedName("author_following")
    private String author_following;

    @SerializedName("author_posts")
    private String author_posts;

    @SerializedName("author_description")
    private String author_description;

    @SerializedName("is_follow")
    private String is_follow;

    /**
     * Kept as the string sent; nothing here builds or checks it.
     */
    @SerializedName("share_link")
    private String share_link;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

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

    public String getAuthor_following() {
        return author_following;
    }

    public String getAuthor_posts() {
        return author_posts;
    }

    public String getAuthor_description() {
        return author_description;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getShare_link() {
        return share_link;
    }
}

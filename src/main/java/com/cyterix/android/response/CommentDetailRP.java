/*
 * Holds one comment as returned by the server, together with the reply's status and message,
 * parsed by Gson from the key in each annotation. Besides the commenter, it carries reply_id and
 * the name and profile of a replied-to user, plus counters and a liked flag, all as strings. Only
 * the reply count, the like count and the liked flag have setters. Those three can be changed in
 * place after parsing, while every other field keeps its parsed value.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentDetailRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("comment_id")
    private String comment_id;

    @SerializedName("book_id")
    private String book_id;

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("user_profile")
    private String user_profile;

    @SerializedName("reply_id")
    private String reply_id;

    @SerializedName("reply_user_name")
    private String reply_user_name;

    @SerializedName("reply_user_profile")
    private String reply_user_profile;

    @SerializedName("total_reply")
    private String total_reply;

    @SerializedName("total_likes")
    private String total_likes;

    @SerializedName("is_liked")
    private String is_liked;

    @SerializedName("comment_text")
    private String comment_text;

    @SerializedName("comment_date")
    private String comment_date;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_profile() {
        return user_profile;
    }

    public String getReply_id() {
        return reply_id;
    }

    public String getReply_user_name() {
        return reply_user_name;
    }

    public String getReply_user_profile() {
        return reply_user_profile;
    }

    public String getTotal_reply() {
        return total_reply;
    }

    /**
     * Takes a string, so any count arithmetic happens outside this class and the result is stored
     * as text.
     */
    public void setTotal_reply(String total_reply) {
        this.total_reply = total_reply;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    public String getIs_liked() {
        return is_liked;
    }

    /**
     * Stores whatever flag string it is given, with no limit to particular values.
     */
    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getComment_text() {
        return comment_text;
    }

    public String getComment_date() {
        return comment_date;
    }
}

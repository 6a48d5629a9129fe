package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer to posting or deleting a comment. On a post it echoes the new comment's fields flat,
 * next to the status.
 */
public class UserCommentRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("success")
    private String success;

    @SerializedName("msg")
    private String msg;

    @SerializedName("message")
    private String message;

    /**
     * The book's comment total after the change, replies included.
     */
    @SerializedName("total_comment")
    private String total_comment;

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

    @SerializedName("comment_text")
    private String comment_text;

    @SerializedName("comment_date")
    private String comment_date;

    @SerializedName("parent_id")
    private String parent_id;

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

    public String getStatus() {
        return status;
    }

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public String getTotal_comment() {
        return total_comment;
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

    public String getComment_text() {
        return comment_text;
    }

    public String getComment_date() {
        return comment_date;
    }

    public String getParent_id() {
        return parent_id;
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

    public String getTotal_likes() {
        return total_likes;
    }

    public String getIs_liked() {
        return is_liked;
    }
}

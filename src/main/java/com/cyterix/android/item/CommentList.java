/*
 * Holds one comment or reply, either as parsed by Gson from the keys named in each SerializedName
 * or as built directly with the full constructor. Reply count, like count and liked flag have
 * setters, so these can change after parsing, while the other fields have none. It is
 * Serializable, so a comment can be passed in an Intent or Bundle.
 */
package com.cyterix.android.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentList implements Serializable {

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

    /**
     * Gives Gson a no-argument constructor. Gson then sets only the keys present in the JSON, and
     * absent ones stay null.
     */
    protected CommentList() {
    }

    /**
     * Arguments follow the JSON key order; used to show a comment just posted.
     */
    public CommentList(String comment_id, String book_id, String user_id, String user_name,
                       String user_profile, String comment_text, String comment_date, String parent_id,
                       String reply_id, String reply_user_name, String reply_user_profile,
                       String total_reply, String total_likes, String is_liked) {
        this.comment_id = comment_id;
        this.book_id = book_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_profile = user_profile;
        this.comment_text = comment_text;
        this.comment_date = comment_date;
        this.parent_id = parent_id;
        this.reply_id = reply_id;
        this.reply_user_name = reply_user_name;
        this.reply_user_profile = reply_user_profile;
        this.total_reply = total_reply;
        this.total_likes = total_likes;
        this.is_liked = is_liked;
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

    public String getReply_id() {
        return reply_id;
    }

    public String getParent_id() {
        return parent_id;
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

    public void setTotal_reply(String total_reply) {
        this.total_reply = total_reply;
    }

    /** A missing count is shown as none, so it reads as "0" and the like callbacks count from it. */
    public String getTotal_likes() {
        // Example: with no total_likes key in the JSON this returns "0"; a stored "12" is returned
        // unchanged.
        return total_likes == null ? "0" : total_likes;
    }

    /**
     * A null set here reads back as "0" through the getter.
     */
    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    /**
     * Unlike getTotal_likes, no default is applied here, so a missing is_liked returns null.
     */
    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }
}

package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LikeRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("success")
    private String success;

    @SerializedName("msg")
    private String msg;

    @SerializedName("message")
    private String message;

    @SerializedName("is_liked")
    private String is_liked;

    /**
     * Book like count (book_like).
     */
    @SerializedName("total_like")
    private String total_like;

    /**
     * Comment like count (comment_like).
     */
    @SerializedName("total_likes")
    private String total_likes;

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

    public String getIs_liked() {
        return is_liked;
    }

    public String getTotal_like() {
        return total_like;
    }

    public String getTotal_likes() {
        return total_likes;
    }
}

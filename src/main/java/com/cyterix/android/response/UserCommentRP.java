package com.cyterix.android.response;

import com.cyterix.android.item.CommentList;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to posting or deleting a comment. On a post it echoes the new comment's fields flat,
 * next to the status.
 */
public class UserCommentRP extends CommentList {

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
}

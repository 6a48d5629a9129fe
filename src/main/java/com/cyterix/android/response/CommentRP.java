/*
 * Gson target for getAllComment and getCommentReply: status, message and the comment_list array
 * read into commentLists. A missing array leaves the list null rather than empty, so callers check
 * for null before iterating.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.CommentList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("comment_list")
    private List<CommentList> commentLists;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<CommentList> getCommentLists() {
        return commentLists;
    }
}

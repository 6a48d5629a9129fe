/*
 * Plain answer of calls that only report an outcome, such as deleteBook or reorderParts. It reads
 * both msg and message and both status and success, and any of them absent from the JSON stays
 * null. FavouriteRP, FollowRP and LikeRP extend it.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("success")
    private String success;

    @SerializedName("msg")
    private String msg;

    @SerializedName("message")
    private String message;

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
}

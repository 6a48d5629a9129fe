/*
 * Answer of getMyRating: the status, success and message strings and the user's own rate for the
 * book. The rate is a string, so a caller parses it before using it as a number, for example "4"
 * to 4.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyRatingRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("success")
    private String success;

    @SerializedName("message")
    private String message;

    /**
     * "0" when the user has not rated the book yet.
     */
    @SerializedName("user_rate")
    private String user_rate;

    public String getStatus() {
        return status;
    }

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_rate() {
        return user_rate;
    }
}

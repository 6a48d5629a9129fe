/*
 * Answer of submitRating: the outcome strings plus the book's new average and rating count. Both
 * arrive as strings, the same type that BookDetailRP's and ReadRP's setRate_avg and setTotal_rate
 * take, so they can be copied over without conversion.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RatingRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("success")
    private String success;

    @SerializedName("message")
    private String message;

    @SerializedName("rate_avg")
    private String rate_avg;

    @SerializedName("total_rate")
    private String total_rate;

    public String getStatus() {
        return status;
    }

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getRate_avg() {
        return rate_avg;
    }

    public String getTotal_rate() {
        return total_rate;
    }
}

/*
 * Holds a server reply with a status, two message texts under the separate keys message and msg,
 * and a book_id. All are strings with getters only.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddBookRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("msg")
    private String msg;

    @SerializedName("book_id")
    private String book_id;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }

    public String getBook_id() {
        return book_id;
    }
}

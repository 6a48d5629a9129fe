/*
 * Holds a server reply carrying a book's title and its content, beside the status and message, all
 * mapped from their JSON keys by Gson.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookContentRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("book_title")
    private String book_title;

    /**
     * The whole content arrives as one string; nothing here splits or formats it.
     */
    @SerializedName("book_content")
    private String book_content;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getBook_title() {
        return book_title;
    }

    public String getBook_content() {
        return book_content;
    }
}

/*
 * Splits a server reply into two BookList lists, one under the draft key and one under published,
 * with the status and message alongside. A list whose key is absent stays null.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.BookList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PartsRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("draft")
    private List<BookList> draftList;

    @SerializedName("published")
    private List<BookList> publishedList;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<BookList> getDraftList() {
        return draftList;
    }

    public List<BookList> getPublishedList() {
        return publishedList;
    }
}

/*
 * Holds a server reply with a status, a message and the AuthorList rows under author_list. If that
 * key is absent, Gson leaves the list null rather than empty.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.AuthorList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AuthorRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("author_list")
    private List<AuthorList> authorLists;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<AuthorList> getAuthorLists() {
        return authorLists;
    }
}

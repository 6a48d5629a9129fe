/*
 * Answer of getWritePage: status, message and the draft_list array read into DraftList items,
 * which stays null when the key is missing.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.DraftList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WriteRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("draft_list")
    private List<DraftList> draftList;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DraftList> getDraftList() {
        return draftList;
    }
}

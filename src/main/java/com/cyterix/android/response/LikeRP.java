package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a toggle call: DataRP's status and messages plus the new flag.
 */
public class LikeRP extends DataRP {

    @SerializedName("is_liked")
    private String is_liked;

    public String getIs_liked() {
        return is_liked;
    }
}

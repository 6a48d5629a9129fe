package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a toggle call: DataRP's status and messages plus the new flag.
 */
public class FollowRP extends DataRP {

    @SerializedName("is_follow")
    private String is_follow;

    public String getIs_follow() {
        return is_follow;
    }
}

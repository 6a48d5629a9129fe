package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a toggle call: DataRP's status and messages plus the new flag.
 */
public class FavouriteRP extends DataRP {

    @SerializedName("is_fav")
    private String is_fav;

    public String getIs_fav() {
        return is_fav;
    }
}

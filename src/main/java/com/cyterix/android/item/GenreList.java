/*
 * Maps one genre entry of a JSON response onto read-only fields through Gson, keyed by each
 * SerializedName. An entry can also carry native ad fields alongside the genre fields.
 */
package com.cyterix.android.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenreList implements Serializable {

    @SerializedName("gid")
    private String gid;

    @SerializedName("gen_image")
    private String gen_image;

    @SerializedName("gen_image_thumb")
    private String gen_image_thumb;

    @SerializedName("genre_name")
    private String genre_name;

    /**
     * Kept as the text that was sent, not as a number.
     */
    @SerializedName("total_books")
    private String total_books;

    @SerializedName("native_ad_type")
    private String native_ad_type;

    @SerializedName("native_ad_id")
    private String native_ad_id;

    /**
     * This is a primitive boolean, so an entry without an is_ads key reads as false, while the
     * String fields read as null.
     */
    @SerializedName("is_ads")
    private boolean is_ads;

    public boolean isIs_ads() {
        return is_ads;
    }

    public String getNative_ad_type() {
        return native_ad_type;
    }

    public String getNative_ad_id() {
        return native_ad_id;
    }

    public String getGid() {
        return gid;
    }

    public String getGenre_name() {
        return genre_name;
    }

    public String getTotal_books() {
        return total_books;
    }

    public String getGen_image_thumb() {
        return gen_image_thumb;
    }

    public String getGen_image() {
        return gen_image;
    }
}

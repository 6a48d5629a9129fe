/*
 * Holds one draft book as Gson reads it from JSON, with each field bound to the key named in its
 * SerializedName annotation and exposed only through getters. Every value, ids and status
 * included, stays a String. A key missing from the JSON leaves its field null.
 */
package com.cyterix.android.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DraftList implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("book_title")
    private String book_title;

    @SerializedName("book_cover_img")
    private String book_cover_img;

    @SerializedName("book_description")
    private String book_description;

    @SerializedName("category_id")
    private String category_id;

    @SerializedName("category_name")
    private String category_name;

    /**
     * No setter exists, so this status changes only by parsing a new object.
     */
    @SerializedName("book_status")
    private String book_status;

    public String getId() {
        return id;
    }

    public String getBook_title() {
        return book_title;
    }

    public String getBook_cover_img() {
        return book_cover_img;
    }

    public String getBook_description() {
        return book_description;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getBook_status() {
        return book_status;
    }
}

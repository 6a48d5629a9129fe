/*
 * Carries a server reply about one book: a status and message next to the book's metadata, file
 * location and cover. Gson reads all of them from the JSON keys named in each annotation. The
 * book's genres arrive as a nested array that Gson turns into GenreSpinnerList items. No setters
 * exist, so the object is read-only once parsed.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.GenreSpinnerList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BookDataRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("id")
    private String id;

    @SerializedName("book_title")
    private String book_title;

    /**
     * Read from the key cat_id, while genres come separately through gids.
     */
    @SerializedName("cat_id")
    private String cat_id;

    @SerializedName("book_description")
    private String book_description;

    @SerializedName("aid")
    private String aid;

    @SerializedName("book_status")
    private String book_status;

    /**
     * Flags such as this one and can_download are kept as the strings that were sent, not as
     * booleans.
     */
    @SerializedName("is_part_of_series")
    private String is_part_of_series;

    @SerializedName("can_download")
    private String can_download;

    @SerializedName("chapter_no")
    private String chapter_no;

    @SerializedName("book_file_type")
    private String book_file_type;

    @SerializedName("book_file_url")
    private String book_file_url;

    @SerializedName("book_cover_img")
    private String book_cover_img;

    /**
     * Stays null when the reply has no gids key, so getGids then returns null rather than an empty
     * list.
     */
    @SerializedName("gids")
    private ArrayList<GenreSpinnerList> gids = null;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getBook_title() {
        return book_title;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getBook_description() {
        return book_description;
    }

    public String getAid() {
        return aid;
    }

    public String getBook_status() {
        return book_status;
    }

    public String getIs_part_of_series() {
        return is_part_of_series;
    }

    public String getCan_download() {
        return can_download;
    }

    public String getChapter_no() {
        return chapter_no;
    }

    public String getBook_file_type() {
        return book_file_type;
    }

    public String getBook_file_url() {
        return book_file_url;
    }

    public String getBook_cover_img() {
        return book_cover_img;
    }

    public ArrayList<GenreSpinnerList> getGids() {
        return gids;
    }
}

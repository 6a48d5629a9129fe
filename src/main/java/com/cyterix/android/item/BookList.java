/*
 * Holds one book or series row as parsed by Gson, with every server value kept as a string under
 * the key named in its SerializedName. It implements Serializable, so a row can be put into an
 * Intent or Bundle. Apart from is_selected, no field has a setter.
 */
package com.cyterix.android.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookList implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("book_title")
    private String book_title;

    @SerializedName("book_description")
    private String book_description;

    @SerializedName("book_cover_img")
    private String book_cover_img;

    @SerializedName("author_id")
    private String author_id;

    @SerializedName("author_name")
    private String author_name;

    @SerializedName("cat_id")
    private String cat_id;

    /**
     * The series the book belongs to, "0" for a standalone book.
     */
    @SerializedName("parent_id")
    private String parent_id;

    /**
     * "1" when the row is a series itself; id is then the series id.
     */
    @SerializedName("is_series")
    private String is_series;

    @SerializedName("rate_avg")
    private String rate_avg;

    @SerializedName("total_rate")
    private String total_rate;

    @SerializedName("book_views")
    private String book_views;

    @SerializedName("reading_time")
    private String reading_time;

    @SerializedName("total_comments")
    private String total_comments;

    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    @SerializedName("publish_date")
    private String publish_date;

    @SerializedName("modified_date")
    private String modified_date;

    /**
     * Local tick state of the row (ExistingPartsAdapter); never sent by the server.
     */
    private boolean is_selected;

    public String getId() {
        return id;
    }

    public String getBook_title() {
        return book_title;
    }

    public String getBook_description() {
        return book_description;
    }

    public String getBook_cover_img() {
        return book_cover_img;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getIs_series() {
        return is_series;
    }

    public String getRate_avg() {
        return rate_avg;
    }

    public String getTotal_rate() {
        return total_rate;
    }

    public String getBook_views() {
        return book_views;
    }

    public String getReading_time() {
        return reading_time;
    }

    public String getTotal_comments() {
        return total_comments;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getModified_date() {
        return modified_date;
    }

    public boolean getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}

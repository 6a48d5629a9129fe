/*
 * Series page as Gson parses it for both getSeriesDetail and convertSeries, so both answers use
 * these keys. It holds the series identity and cover, the owner's user id, a completion flag,
 * reading time, views, author, rating summary, share link and genre entries. Every scalar is a
 * string. book_views is the only value with a setter, so it is the one field a caller can change
 * in place.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.GenreSpinnerList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SeriesDetailRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * These keys carry a series_ prefix (series_id, series_name and so on), unlike BookDetailRP's
     * id and book_title, so the two classes cannot parse each other's answers.
     */
    @SerializedName("series_id")
    private String series_id;

    @SerializedName("series_name")
    private String series_name;

    @SerializedName("series_description")
    private String series_description;

    @SerializedName("series_cover_img")
    private String series_cover_img;

    @SerializedName("series_cat_id")
    private String series_cat_id;

    /**
     * series_user_id is a String, so comparing it with another user id, such as LoginRP's user_id,
     * needs equals rather than ==.
     */
    @SerializedName("series_user_id")
    private String series_user_id;

    @SerializedName("is_completed")
    private String is_completed;

    @SerializedName("reading_time")
    private String reading_time;

    @SerializedName("book_views")
    private String book_views;

    @SerializedName("author_name")
    private String author_name;

    @SerializedName("author_image")
    private String author_image;

    @SerializedName("total_rate")
    private String total_rate;

    @SerializedName("rate_avg")
    private String rate_avg;

    @SerializedName("share_link")
    private String share_link;

    /**
     * gids has the same ArrayList<GenreSpinnerList> type as in BookDetailRP.
     */
    @SerializedName("gids")
    private ArrayList<GenreSpinnerList> gids;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public String getSeries_description() {
        return series_description;
    }

    public String getSeries_cover_img() {
        return series_cover_img;
    }

    public String getSeries_cat_id() {
        return series_cat_id;
    }

    public String getSeries_user_id() {
        return series_user_id;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public String getReading_time() {
        return reading_time;
    }

    public String getBook_views() {
        return book_views;
    }

    public void setBook_views(String book_views) {
        this.book_views = book_views;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_image() {
        return author_image;
    }

    public String getTotal_rate() {
        return total_rate;
    }

    public String getRate_avg() {
        return rate_avg;
    }

    public String getShare_link() {
        return share_link;
    }

    public ArrayList<GenreSpinnerList> getGids() {
        return gids;
    }
}

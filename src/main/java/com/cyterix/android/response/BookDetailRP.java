/*
 * Holds one book's page as Gson fills it from the JSON answer. Each @SerializedName ties a field
 * to a JSON key, and a key missing from the answer leaves its field null. Every scalar value,
 * including counts, averages and yes/no flags, is kept as a String, so callers compare or parse it
 * themselves. Three lists carry genre entries, related books and comments. The class implements
 * Serializable, so a whole instance can be passed between screens in an Intent or Bundle.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.BookList;
import com.cyterix.android.item.CommentList;
import com.cyterix.android.item.GenreSpinnerList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Book detail (get_single_book) and the next-part teaser (get_chapter). Several fields are
 * changed locally after a rating, a follow or a view, so the screen can redraw from this object.
 */
public class BookDetailRP implements Serializable {

    /**
     * The class never checks status, so callers test it before trusting the other fields.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("id")
    private String id;

    @SerializedName("book_title")
    private String book_title;

    @SerializedName("book_description")
    private String book_description;

    @SerializedName("book_cover_img")
    private String book_cover_img;

    @SerializedName("aid")
    private String aid;

    @SerializedName("author_name")
    private String author_name;

    @SerializedName("author_image")
    private String author_image;

    /**
     * The follower count arrives as text. To show a new follow, a caller parses it (for example
     * "12" to 12), adds one and stores "13" through setAuthor_followers.
     */
    @SerializedName("author_followers")
    private String author_followers;

    /**
     * is_follow, is_fav and is_liked stay exactly as the server sent them. The toggle answers
     * FollowRP, FavouriteRP and LikeRP carry the same keys, so their new flag can be copied
     * straight into this object.
     */
    @SerializedName("is_follow")
    private String is_follow;

    @SerializedName("is_fav")
    private String is_fav;

    @SerializedName("is_liked")
    private String is_liked;

    @SerializedName("reading_time")
    private String reading_time;

    @SerializedName("book_views")
    private String book_views;

    /**
     * total_rate, rate_avg and user_rate have setters, so they can be overwritten in place, for
     * example with RatingRP's rate_avg and total_rate after a rating.
     */
    @SerializedName("total_rate")
    private String total_rate;

    @SerializedName("rate_avg")
    private String rate_avg;

    @SerializedName("user_rate")
    private String user_rate;

    @SerializedName("is_rated")
    private String is_rated;

    @SerializedName("cat_id")
    private String cat_id;

    @SerializedName("is_part_of_series")
    private String is_part_of_series;

    @SerializedName("parent_id")
    private String parent_id;

    @SerializedName("book_file_type")
    private String book_file_type;

    @SerializedName("book_file_url")
    private String book_file_url;

    @SerializedName("share_link")
    private String share_link;

    /**
     * gids is declared as ArrayList, unlike the other two lists, and getGids returns it as that
     * type.
     */
    @SerializedName("gids")
    private ArrayList<GenreSpinnerList> gids;

    /**
     * The JSON key related_book is read into bookLists. Gson goes by the annotation, so renaming
     * the field keeps the mapping, but changing the annotation's key breaks it.
     */
    @SerializedName("related_book")
    private List<BookList> bookLists;

    @SerializedName("comment_list")
    private List<CommentList> commentLists;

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

    public String getBook_description() {
        return book_description;
    }

    public String getBook_cover_img() {
        return book_cover_img;
    }

    public String getAid() {
        return aid;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_image() {
        return author_image;
    }

    public String getAuthor_followers() {
        return author_followers;
    }

    public void setAuthor_followers(String author_followers) {
        this.author_followers = author_followers;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public String getIs_liked() {
        return is_liked;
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

    public String getTotal_rate() {
        return total_rate;
    }

    public void setTotal_rate(String total_rate) {
        this.total_rate = total_rate;
    }

    public String getRate_avg() {
        return rate_avg;
    }

    public void setRate_avg(String rate_avg) {
        this.rate_avg = rate_avg;
    }

    public String getUser_rate() {
        return user_rate;
    }

    public void setUser_rate(String user_rate) {
        this.user_rate = user_rate;
    }

    public void setIs_rated(String is_rated) {
        this.is_rated = is_rated;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getIs_part_of_series() {
        return is_part_of_series;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getBook_file_type() {
        return book_file_type;
    }

    public String getBook_file_url() {
        return book_file_url;
    }

    public String getShare_link() {
        return share_link;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes to it is seen
     * through this object.
     */
    public ArrayList<GenreSpinnerList> getGids() {
        return gids;
    }

    public List<BookList> getBookLists() {
        return bookLists;
    }

    public List<CommentList> getCommentLists() {
        return commentLists;
    }
}

/*
 * Reading-page answer of getReadPage. It carries the text of one book or part in book_content, the
 * part's place in a series, and the counters and flags the reader screen shows. Every value is a
 * string. Eight setters let a caller patch counters and flags in place after a like, a follow, a
 * comment or a rating, so the object keeps matching what is on screen without a new request.
 */
package com.cyterix.android.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReadRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("id")
    private String id;

    @SerializedName("aid")
    private String aid;

    @SerializedName("book_title")
    private String book_title;

    @SerializedName("book_content")
    private String book_content;

    /**
     * is_part_of_series, parent_id and chapter_no place this text within a series. All three are
     * strings, so compared as text "10" sorts before "9" unless they are parsed first.
     */
    @SerializedName("is_part_of_series")
    private String is_part_of_series;

    @SerializedName("parent_id")
    private String parent_id;

    @SerializedName("chapter_no")
    private String chapter_no;

    /**
     * total_comment and total_like have setters. A caller can store the total_comment string that
     * UserCommentRP returns after a post or a delete.
     */
    @SerializedName("total_comment")
    private String total_comment;

    @SerializedName("total_like")
    private String total_like;

    @SerializedName("is_fav")
    private String is_fav;

    @SerializedName("is_liked")
    private String is_liked;

    @SerializedName("is_follow")
    private String is_follow;

    @SerializedName("author_name")
    private String author_name;

    @SerializedName("author_followers")
    private String author_followers;

    /**
     * user_rate, rate_avg, total_rate and is_rated are the fields a rating changes, and each has a
     * setter for updating them in place.
     */
    @SerializedName("user_rate")
    private String user_rate;

    @SerializedName("rate_avg")
    private String rate_avg;

    @SerializedName("total_rate")
    private String total_rate;

    @SerializedName("is_rated")
    private String is_rated;

    @SerializedName("share_link")
    private String share_link;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getAid() {
        return aid;
    }

    public String getBook_title() {
        return book_title;
    }

    public String getBook_content() {
        return book_content;
    }

    public String getIs_part_of_series() {
        return is_part_of_series;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getChapter_no() {
        return chapter_no;
    }

    public String getTotal_comment() {
        return total_comment;
    }

    public void setTotal_comment(String total_comment) {
        this.total_comment = total_comment;
    }

    public String getTotal_like() {
        return total_like;
    }

    public void setTotal_like(String total_like) {
        this.total_like = total_like;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_followers() {
        return author_followers;
    }

    public void setAuthor_followers(String author_followers) {
        this.author_followers = author_followers;
    }

    public String getUser_rate() {
        return user_rate;
    }

    public void setUser_rate(String user_rate) {
        this.user_rate = user_rate;
    }

    public void setRate_avg(String rate_avg) {
        this.rate_avg = rate_avg;
    }

    public void setTotal_rate(String total_rate) {
        this.total_rate = total_rate;
    }

    public String getIs_rated() {
        return is_rated;
    }

    public void setIs_rated(String is_rated) {
        this.is_rated = is_rated;
    }

    public String getShare_link() {
        return share_link;
    }
}

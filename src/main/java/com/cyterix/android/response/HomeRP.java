/*
 * Home screen answer: status and message plus eleven lists, each read from its own JSON key. Nine
 * of the lists hold books, one holds genres and one holds authors. A section the server leaves out
 * gives null rather than an empty list, so each getter's result needs a null check before use. The
 * getters return the stored lists themselves.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.AuthorList;
import com.cyterix.android.item.BookList;
import com.cyterix.android.item.GenreList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeRP implements Serializable {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("slider_list")
    private List<BookList> sliderLists;

    @SerializedName("continue_list")
    private List<BookList> continueLists;

    @SerializedName("genre_list")
    private List<GenreList> genreLists;

    @SerializedName("latest_list")
    private List<BookList> latestList;

    @SerializedName("popular_list")
    private List<BookList> popularList;

    /**
     * Authors come as AuthorList items; this is the only list here that holds neither books nor
     * genres.
     */
    @SerializedName("author_list")
    private List<AuthorList> authorLists;

    @SerializedName("story_list")
    private List<BookList> storyList;

    @SerializedName("poem_list")
    private List<BookList> poemList;

    @SerializedName("travelogue_list")
    private List<BookList> travelogueList;

    @SerializedName("book_review_list")
    private List<BookList> bookReviewList;

    @SerializedName("non_fiction_list")
    private List<BookList> nonFictionList;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<BookList> getSliderLists() {
        return sliderLists;
    }

    public List<BookList> getContinueLists() {
        return continueLists;
    }

    public List<GenreList> getGenreLists() {
        return genreLists;
    }

    public List<BookList> getLatestList() {
        return latestList;
    }

    public List<BookList> getPopularList() {
        return popularList;
    }

    public List<AuthorList> getAuthorLists() {
        return authorLists;
    }

    public List<BookList> getStoryList() {
        return storyList;
    }

    public List<BookList> getPoemList() {
        return poemList;
    }

    public List<BookList> getTravelogueList() {
        return travelogueList;
    }

    public List<BookList> getBookReviewList() {
        return bookReviewList;
    }

    public List<BookList> getNonFictionList() {
        return nonFictionList;
    }
}

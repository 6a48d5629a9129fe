/*
 * Declares the app's server calls for Retrofit, which builds the implementation from these
 * annotations. Each method only returns a Call, and nothing is sent until the caller runs execute
 * or enqueue on it. Every method posts to the same path with the same field, so the Java method
 * chosen decides only which class Gson parses the answer into, and requests differ only in their
 * data payload. Several methods share a response class: eight return BookRP and nine return
 * DataRP.
 */
package com.cyterix.android.rest;

import com.cyterix.android.response.AddBookRP;
import com.cyterix.android.response.AuthorDetailRP;
import com.cyterix.android.response.AuthorRP;
import com.cyterix.android.response.BookContentRP;
import com.cyterix.android.response.BookDataRP;
import com.cyterix.android.response.BookDetailRP;
import com.cyterix.android.response.BookRP;
import com.cyterix.android.response.CommentDetailRP;
import com.cyterix.android.response.CommentRP;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.response.FavouriteRP;
import com.cyterix.android.response.FollowRP;
import com.cyterix.android.response.GenRP;
import com.cyterix.android.response.GetReportRP;
import com.cyterix.android.response.HomeRP;
import com.cyterix.android.response.LikeRP;
import com.cyterix.android.response.LoginRP;
import com.cyterix.android.response.MyRatingRP;
import com.cyterix.android.response.PartsRP;
import com.cyterix.android.response.RatingRP;
import com.cyterix.android.response.ReadRP;
import com.cyterix.android.response.SeriesDetailRP;
import com.cyterix.android.response.UserCommentRP;
import com.cyterix.android.response.WriteRP;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Every call goes to POST api with the Base64 JSON as "data"; the server picks the action from its
 * method_name.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("api")
    Call<HomeRP> getHome(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<GenRP> getGenre(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<WriteRP> getWritePage(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getCatBook(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getLatestBook(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<AuthorDetailRP> getAuthorDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getAuthorBook(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookDetailRP> getBookDetail(@Field("data") String data);

    /**
     * getChapter parses into BookDetailRP, the same class as getBookDetail, so both answers must
     * use its keys.
     */
    @FormUrlEncoded
    @POST("api")
    Call<BookDetailRP> getChapter(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<SeriesDetailRP> getSeriesDetail(@Field("data") String data);

    /**
     * convertSeries is answered with the series page itself, parsed as SeriesDetailRP.
     */
    @FormUrlEncoded
    @POST("api")
    Call<SeriesDetailRP> convertSeries(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<PartsRP> getSeriesAllParts(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getSeriesBooks(@Field("data") String data);

    /**
     * Calls that return DataRP report only an outcome; which of status, success, msg or message
     * gets filled is up to the server.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DataRP> reorderParts(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<DataRP> removeBookSeries(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<DataRP> deleteBook(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<DataRP> unpublishBook(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<DataRP> submitContinueReading(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<DataRP> submitBookReport(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<GetReportRP> getBookReport(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<MyRatingRP> getMyRating(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<RatingRP> submitRating(@Field("data") String data);

    /**
     * submitComment and deleteComment both parse into UserCommentRP, which extends CommentList, so
     * a posted comment's fields and the status arrive in one object.
     */
    @FormUrlEncoded
    @POST("api")
    Call<UserCommentRP> submitComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<UserCommentRP> deleteComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<CommentDetailRP> getCommentDetail(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<CommentRP> getCommentReply(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<ReadRP> getReadPage(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookContentRP> getBookContent(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<AddBookRP> addBook(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookDataRP> getBookData(@Field("data") String data);

    /**
     * addFavourite, addLike, addFollow and likeComment each return a DataRP subclass that adds the
     * new flag. likeComment reuses LikeRP, so its flag is read from is_liked.
     */
    @FormUrlEncoded
    @POST("api")
    Call<FavouriteRP> addFavourite(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<LikeRP> addLike(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<FollowRP> addFollow(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<LikeRP> likeComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<LoginRP> userLogin(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<CommentRP> getAllComment(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getSearchBook(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getFeeds(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<AuthorRP> getAuthorList(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getUserBooks(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<BookRP> getExistingBooks(@Field("data") String data);

    @FormUrlEncoded
    @POST("api")
    Call<DataRP> addExistingParts(@Field("data") String data);

    /**
     * As multipart, data goes as its own part named "data", built as a RequestBody by the caller.
     * The file part carries its own name and headers inside the MultipartBody.Part. Retrofit
     * leaves out a null file part, so an update without a new file still sends data.
     */
    @Multipart
    @POST("api")
    Call<DataRP> updateBook(@Part("data") RequestBody data, @Part MultipartBody.Part file);

    /**
     * Same form as updateBook, answered with a plain DataRP.
     */
    @Multipart
    @POST("api")
    Call<DataRP> updateSeries(@Part("data") RequestBody data, @Part MultipartBody.Part file);
}

package com.cyterix.android.util;

import com.cyterix.android.item.CommentList;
import com.cyterix.android.item.GenreSpinnerList;

import java.util.ArrayList;

/**
 * Payloads posted on GlobalBus. Values a subscriber does not read are still kept with the event.
 */
public class Events {

    public static class AddBook {

        private final String bookId, title, categoryId;

        // The 3rd, 4th, 6th and 7th arguments are always "" at the call sites.
        public AddBook(String bookId, String title, String a3, String a4, String categoryId, String a6, String a7) {
            this.bookId = bookId;
            this.title = title;
            this.categoryId = categoryId;
        }
    }

    /**
     * A comment just posted, with the book's comment total after it.
     */
    public static class AddComment extends CommentList {

        private final String total_comment;

        public AddComment(String comment_id, String book_id, String user_id, String user_name, String user_profile,
                          String comment_text, String comment_date, String total_comment, String parent_id,
                          String reply_id, String reply_user_name, String reply_user_profile, String total_reply,
                          String total_likes, String is_liked) {
            super(comment_id, book_id, user_id, user_name, user_profile, comment_text, comment_date, parent_id,
                    reply_id, reply_user_name, reply_user_profile, total_reply, total_likes, is_liked);
            this.total_comment = total_comment;
        }

        /**
         * The commenter's profile image (passed in as user_profile).
         */
        public String getUser_image() {
            return getUser_profile();
        }
    }

    public static class DeleteBook {

        private final String bookId, type;

        public DeleteBook(String bookId, String type) {
            this.bookId = bookId;
            this.type = type;
        }
    }

    public static class DeleteComment {

        private final String total_comment, book_id, comment_id, type;

        /**
         * type: "comment", "all_comment", "reply_all_comment" or "reply_comment" (the screen it was
         * deleted from).
         */
        public DeleteComment(String total_comment, String book_id, String comment_id, String type) {
            this.total_comment = total_comment;
            this.book_id = book_id;
            this.comment_id = comment_id;
            this.type = type;
        }

        public String getTotal_comment() {
            return total_comment;
        }

        public String getBook_id() {
            return book_id;
        }

        public String getComment_id() {
            return comment_id;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * The book's new favourite flag ("true" or "false").
     */
    public static class Favourite {

        private final String is_fav;

        public Favourite(String is_fav) {
            this.is_fav = is_fav;
        }

        public String getIs_fav() {
            return is_fav;
        }
    }

    /**
     * The book's new like flag ("true" or "false").
     */
    public static class Like {

        private final String is_liked;

        public Like(String is_liked) {
            this.is_liked = is_liked;
        }

        public String getIs_liked() {
            return is_liked;
        }
    }

    /**
     * The genres ticked in SelectGenreFragment.
     */
    public static class GenreUpdate {

        private final ArrayList<GenreSpinnerList> genreSpinnerList;

        public GenreUpdate(ArrayList<GenreSpinnerList> genreSpinnerList) {
            this.genreSpinnerList = genreSpinnerList;
        }

        public ArrayList<GenreSpinnerList> getGenreSpinnerList() {
            return genreSpinnerList;
        }
    }

    /**
     * The cover picked in the ProImage sheet: a local file path, or isRemove with an empty path.
     */
    public static class ProImage {

        private final boolean isRemove;
        private final String imagePath;

        public ProImage(boolean isRemove, String imagePath) {
            this.isRemove = isRemove;
            this.imagePath = imagePath;
        }

        public boolean isRemove() {
            return isRemove;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    public static class RefreshPage {

        private final boolean refresh;
        private final String tag;

        public RefreshPage(boolean refresh, String tag) {
            this.refresh = refresh;
            this.tag = tag;
        }
    }
}

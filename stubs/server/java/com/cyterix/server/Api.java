package com.cyterix.server;

import com.cyterix.server.Store.Book;
import com.cyterix.server.Store.Comment;
import com.cyterix.server.Store.Genre;
import com.cyterix.server.Store.Series;
import com.cyterix.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's real backend (not available here): every method_name the app sends,
 * worked out on the in-memory {@link Store}. Answers are flat objects whose values are strings
 * (GenreList.is_ads excepted); lists are never null; "msg" and "message" are always sent.
 * Public lists hold published standalone books plus series rows (is_series "1", id = series id)
 * that have a published part.
 */
class Api {

    static final int PAGE_SIZE = 10;
    // calls that answer status "2" to a suspended user
    static final Set<String> SUSPEND_CHECK = Set.of("get_home", "get_write_page", "get_single_book", "get_series",
            "user_comment", "get_rating", "book_rating", "user_continue_book", "get_report", "book_report");
    // calls refused without a known user in user_id (aid for add_book)
    static final Set<String> NEED_USER = Set.of("user_continue_book", "get_rating", "book_rating", "get_report",
            "book_report", "user_comment", "book_favourite", "book_like", "user_follow", "comment_like", "add_book");

    static class Refuse extends RuntimeException {
        final Map<String, Object> body;

        Refuse(String message) {
            super(message, null, false, false);
            body = fail(message);
        }
    }

    private final Store db;
    private JsonObject req;
    private String base;
    private Map<String, Server.Upload> files;

    Api(Store db) {
        this.db = db;
    }

    synchronized Map<String, Object> call(JsonObject req, String base, Map<String, Server.Upload> files) {
        this.req = req;
        this.base = base;
        this.files = files;
        String m = s("method_name");
        User u = db.user(m.equals("add_book") ? s("aid") : s("user_id"));
        if (SUSPEND_CHECK.contains(m) && u != null && u.status.equals("2")) {
            Map<String, Object> r = fail("Your account has been suspended. Please contact support.");
            r.put("status", "2");
            return r;
        }
        if (NEED_USER.contains(m) && u == null) return fail("Please sign in first");
        try {
            return dispatch(m, u == null ? "0" : u.id);
        } catch (Refuse r) {
            return r.body;
        }
    }

    synchronized byte[] uploaded(String name) {
        return db.uploads.get(name);
    }

    private Map<String, Object> dispatch(String m, String uid) {
        switch (m) {
            case "user_login": return login();
            case "get_home": return home(uid);
            case "get_latest_books": return bookPage(entries());
            case "get_popular_books": return bookPage(popular());
            case "get_favourite_book": return bookPage(published(db.favs.get(uid)));
            case "get_continue_book": return bookPage(published(db.cont.get(uid)));
            case "get_gen_id": return bookPage(filter(entries(), o -> gids(o).contains(s("gen_id"))));
            case "get_cat_id": return bookPage(filter(entries(), o -> cat(o).equals(s("cat_id")))); // no sub-categories here
            case "get_search_book": return bookPage(search());
            case "get_feeds": return bookPage(feeds(uid));
            case "get_author_id": return bookPage(filter(entries(), o -> aid(o).equals(s("author_id"))));
            case "get_user_books": return bookPage(filter(entries(), o -> aid(o).equals(uid)));
            case "get_existing_books": return bookPage(filter(entries(), o -> o instanceof Book && aid(o).equals(uid)));
            case "get_genre": return genres();
            case "get_write_page": return writePage(uid);
            case "get_single_book": return singleBook(uid);
            case "get_read_page": return readPage(uid);
            case "get_chapter": return chapter();
            case "user_continue_book": return continueBook(uid);
            case "get_rating": return rating(uid, false);
            case "book_rating": return rating(uid, true);
            case "get_report": return report(uid, false);
            case "book_report": return report(uid, true);
            case "user_comment": return addComment(uid);
            case "get_single_comment": return singleComment(uid);
            case "get_reply": return replies(uid);
            case "get_all_comment": return allComments(uid);
            case "delete_comment": return deleteComment();
            case "get_author_details": return authorDetails(uid);
            case "get_author_list": return authorList(uid);
            case "get_series": return seriesDetail(series(s("series_id")));
            case "get_series_books": return seriesBooks();
            case "get_series_all_parts": return seriesAllParts();
            case "convert_to_series": return convertToSeries();
            case "reorder_parts": return reorderParts();
            case "remove_book_series": return removeFromSeries();
            case "add_existing_parts": return addExistingParts();
            case "unpublish_book": return unpublish();
            case "delete_book": return deleteBook();
            case "get_book_content": return bookContent();
            case "add_book": return addBook(uid);
            case "update_book": return updateBook();
            case "get_book": return getBook();
            case "update_series": return updateSeries();
            case "book_favourite": return favourite(uid);
            case "book_like": return likeBook(uid);
            case "user_follow": return follow(uid);
            case "comment_like": return likeComment(uid);
            default: return fail("Unknown method_name: " + m);
        }
    }

    // ---- account, home, lists

    private Map<String, Object> login() {
        for (User x : db.users) {
            if (x.email.equalsIgnoreCase(s("email").trim()) && x.password.equals(s("password"))) {
                Map<String, Object> r = ok("Welcome, " + x.name);
                r.put("user_id", x.id);
                r.put("user_name", x.name);
                r.put("user_email", x.email);
                r.put("user_image", img(x.image));
                return r;
            }
        }
        return fail("Wrong email or password");
    }

    private Map<String, Object> home(String uid) {
        List<Object> all = entries();
        Map<String, Object> r = ok("");
        List<Object> best = new ArrayList<>(all);
        best.sort(Comparator.comparingDouble(o -> -average(rates(o))));
        r.put("slider_list", rows(best, 5));
        r.put("continue_list", rows(published(db.cont.get(uid)), 10));
        r.put("genre_list", db.genres.stream().limit(10).map(this::genreRow).collect(Collectors.toList()));
        r.put("latest_list", rows(all, 10));
        r.put("popular_list", rows(popular(), 10));
        r.put("author_list", authors(uid).stream().limit(10).map(a -> authorRow(a, uid)).collect(Collectors.toList()));
        String[][] sections = {{"story_list", "11"}, {"poem_list", "10"}, {"travelogue_list", "6"},
                {"book_review_list", "9"}, {"non_fiction_list", "3"}};
        for (String[] sec : sections) r.put(sec[0], rows(filter(all, o -> cat(o).equals(sec[1])), 10));
        return r;
    }

    private Map<String, Object> bookPage(List<Object> list) {
        Map<String, Object> r = ok("");
        r.put("book_list", rows(page(list), Integer.MAX_VALUE));
        r.put("ads_param", s("ads_param").isEmpty() ? "1" : s("ads_param"));
        return r;
    }

    private List<Object> search() {
        String q = s("search").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return new ArrayList<>();
        String cat = s("type").equals("sub_category_search") ? s("id") : "";
        return filter(entries(), o -> (cat.isEmpty() || cat(o).equals(cat))
                && (title(o) + " " + plain(description(o)) + " " + name(aid(o))).toLowerCase(Locale.ROOT).contains(q));
    }

    private List<Object> feeds(String uid) {
        if (s("type").equals("following")) return filter(entries(), o -> followers(aid(o)).contains(uid));
        return filter(entries(), o -> !aid(o).equals(uid));
    }

    private Map<String, Object> genres() {
        Map<String, Object> r = ok("");
        r.put("genre_list", page(db.genres).stream().map(this::genreRow).collect(Collectors.toList()));
        r.put("ads_param", s("ads_param").isEmpty() ? "1" : s("ads_param"));
        return r;
    }

    private Map<String, Object> writePage(String uid) {
        List<Map<String, Object>> drafts = new ArrayList<>();
        for (Book b : byModified(filterBooks(b -> b.aid.equals(uid) && !b.published() && b.parent_id.equals("0")))) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", b.id);
            d.put("book_title", b.title);
            d.put("book_cover_img", img(b.cover));
            d.put("book_description", b.description);
            d.put("category_id", b.cat_id);
            d.put("category_name", db.categoryName(b.cat_id));
            d.put("book_status", b.book_status);
            d.put("modified_date", day(b.modified_date));
            drafts.add(d);
        }
        Map<String, Object> r = ok("");
        r.put("draft_list", drafts);
        return r;
    }

    // ---- book detail and reading

    private Map<String, Object> singleBook(String uid) {
        Book b = book(s("book_id"));
        Map<String, Object> r = detail(b, uid);
        b.views++; // the app shows the value it got plus one
        r.put("comment_list", topComments(b.id).stream().limit(5).map(c -> commentRow(c, uid)).collect(Collectors.toList()));
        r.put("related_book", rows(filter(entries(), o -> o != b && cat(o).equals(b.cat_id)
                && !(o instanceof Series && ((Series) o).id.equals(b.parent_id))), 10));
        return r;
    }

    private Map<String, Object> readPage(String uid) {
        Book b = db.book(s("book_id"));
        if (b == null) {
            Map<String, Object> r = fail("Book not found");
            r.put("is_rated", "true"); // Read looks at it on back press even after a failure
            return r;
        }
        Map<String, Object> r = detail(b, uid);
        r.put("book_content", b.content);
        return r;
    }

    private Map<String, Object> chapter() {
        Series x = series(s("series_id"));
        int no = num("chapter_no", 0);
        for (Book p : parts(x.id)) if (p.chapter_no == no) return detail(p, "0");
        return fail("No next part");
    }

    private Map<String, Object> continueBook(String uid) {
        Book b = book(s("book_id"));
        List<String> l = Store.list(db.cont, uid);
        l.remove(b.id);
        l.add(0, b.id);
        return ok("");
    }

    private Map<String, Object> rating(String uid, boolean submit) {
        Book b = book(s("book_id"));
        if (submit) {
            int rate = num("rate", 0);
            if (rate < 1 || rate > 5) return fail("Please choose 1 to 5 stars");
            db.rates.computeIfAbsent(b.id, k -> new LinkedHashMap<>()).put(uid, rate);
        }
        Map<String, Object> r = ok(submit ? "Thanks for rating" : "");
        r.put("user_rate", userRate(b.id, uid));
        r.put("rate_avg", avg(rates(b)));
        r.put("total_rate", str(rates(b).size()));
        return r;
    }

    private Map<String, Object> report(String uid, boolean submit) {
        Book b = book(s("book_id"));
        String key = uid + ":" + b.id;
        if (submit) {
            if (s("report").trim().isEmpty()) return fail("Please write what is wrong");
            db.reports.put(key, s("report").trim());
        }
        Map<String, Object> r = ok(submit ? "Thank you, your report has been sent" : "");
        r.put("report", db.reports.getOrDefault(key, ""));
        return r;
    }

    // ---- comments

    private Map<String, Object> addComment(String uid) {
        String text = s("comment_text").trim();
        if (text.isEmpty()) return fail("Please write a comment");
        Book b = book(s("book_id"));
        String parent = s("parent_id").isEmpty() ? "0" : s("parent_id");
        if (!parent.equals("0")) {
            Comment p = comment(parent);
            if (!p.parent_id.equals("0")) p = comment(p.parent_id); // replies stay one level deep
            parent = p.id;
            b = book(p.book_id);
        }
        Comment c = new Comment();
        c.id = str(++db.lastComment);
        c.book_id = b.id;
        c.user_id = uid;
        c.parent_id = parent;
        c.reply_id = db.user(s("reply_id")) == null ? "0" : s("reply_id");
        c.text = text;
        c.date = Store.now();
        db.comments.add(c);
        Map<String, Object> r = ok("Comment posted");
        r.putAll(commentRow(c, uid));
        r.put("total_comment", str(commentsOf(b.id).size()));
        return r;
    }

    private Map<String, Object> singleComment(String uid) {
        Map<String, Object> r = ok("");
        r.putAll(commentRow(comment(s("comment_id")), uid));
        return r;
    }

    private Map<String, Object> replies(String uid) {
        Comment c = comment(s("comment_id"));
        Map<String, Object> r = ok("");
        r.put("comment_list", page(repliesOf(c.id)).stream().map(x -> commentRow(x, uid)).collect(Collectors.toList()));
        return r;
    }

    private Map<String, Object> allComments(String uid) {
        Book b = book(s("book_id"));
        Map<String, Object> r = ok("");
        r.put("comment_list", page(topComments(b.id)).stream().map(x -> commentRow(x, uid)).collect(Collectors.toList()));
        r.put("total_comment", str(commentsOf(b.id).size()));
        return r;
    }

    private Map<String, Object> deleteComment() {
        Comment c = comment(s("comment_id"));
        Set<String> gone = new LinkedHashSet<>();
        gone.add(c.id);
        if (c.parent_id.equals("0")) for (Comment x : repliesOf(c.id)) gone.add(x.id);
        db.comments.removeIf(x -> gone.contains(x.id));
        db.commentLikes.keySet().removeAll(gone);
        Map<String, Object> r = ok("Comment deleted");
        r.put("comment_id", c.id);
        r.put("total_comment", str(commentsOf(c.book_id).size()));
        if (!c.parent_id.equals("0")) r.put("total_reply", str(repliesOf(c.parent_id).size()));
        return r;
    }

    // ---- authors

    private Map<String, Object> authorDetails(String uid) {
        User a = user(s("author_id"));
        Map<String, Object> r = ok("");
        r.put("author_id", a.id);
        r.put("author_name", a.name);
        r.put("author_image", img(a.image));
        r.put("author_description", a.bio);
        r.put("author_followers", str(followers(a.id).size()));
        r.put("author_following", str(following(a.id).size()));
        r.put("author_posts", str(filter(entries(), o -> aid(o).equals(a.id)).size()));
        r.put("is_follow", bool(followers(a.id).contains(uid)));
        r.put("share_link", base + "/author/" + a.id);
        return r;
    }

    private Map<String, Object> authorList(String uid) {
        List<User> l;
        if (s("author_id").isEmpty()) {
            l = authors(uid); // Author opened without extras (Home): every author
        } else {
            User a = user(s("author_id"));
            List<String> ids = new ArrayList<>(s("type").equals("following") ? following(a.id) : followers(a.id));
            java.util.Collections.reverse(ids); // newest first
            l = ids.stream().map(db::user).filter(x -> x != null).collect(Collectors.toList());
        }
        Map<String, Object> r = ok("");
        r.put("author_list", page(l).stream().map(x -> authorRow(x, uid)).collect(Collectors.toList()));
        return r;
    }

    /** Active authors with a published entry, other than the user, most followed first. */
    private List<User> authors(String uid) {
        List<Object> all = entries();
        return db.users.stream()
                .filter(a -> a.status.equals("1") && !a.id.equals(uid) && all.stream().anyMatch(o -> aid(o).equals(a.id)))
                .sorted(Comparator.comparingInt(a -> -followers(a.id).size())).collect(Collectors.toList());
    }

    // ---- series

    private Map<String, Object> seriesDetail(Series x) {
        Map<String, Object> r = ok("");
        r.put("series_id", x.id);
        r.put("series_name", x.name);
        r.put("series_description", x.description);
        r.put("series_cover_img", img(x.cover));
        r.put("series_cat_id", x.cat_id);
        r.put("series_user_id", x.user_id);
        r.put("is_completed", x.is_completed);
        r.put("gids", gidRows(x.gids));
        r.put("author_name", name(x.user_id));
        r.put("author_image", img(user(x.user_id).image));
        r.put("reading_time", str(readingTime(x)));
        r.put("book_views", str(views(x)));
        r.put("rate_avg", avg(rates(x)));
        r.put("total_rate", str(rates(x).size()));
        r.put("total_parts", str(parts(x.id).size()));
        r.put("share_link", base + "/series/" + x.id);
        return r;
    }

    private Map<String, Object> seriesBooks() {
        Series x = series(s("series_id"));
        Map<String, Object> r = ok("");
        // all parts on page 1: the app asks only once
        r.put("book_list", num("page", 1) > 1 ? new ArrayList<>() : rows(new ArrayList<>(parts(x.id)), Integer.MAX_VALUE));
        r.put("ads_param", s("ads_param").isEmpty() ? "1" : s("ads_param"));
        return r;
    }

    private Map<String, Object> seriesAllParts() {
        Series x = series(s("series_id"));
        Map<String, Object> r = ok("");
        r.put("published", rows(new ArrayList<>(parts(x.id)), Integer.MAX_VALUE));
        r.put("draft", rows(new ArrayList<>(byModified(filterBooks(b -> b.parent_id.equals(x.id) && !b.published()))), Integer.MAX_VALUE));
        return r;
    }

    private Map<String, Object> convertToSeries() {
        Book b = book(s("book_id"));
        if (!b.parent_id.equals("0")) return fail("This book is already part of a series");
        Series x = new Series();
        x.id = str(++db.lastSeries);
        x.user_id = b.aid;
        x.cat_id = b.cat_id;
        x.name = b.title;
        x.description = b.description;
        x.cover = b.cover;
        x.gids = new ArrayList<>(b.gids);
        x.created = Store.now();
        db.series.add(x);
        b.parent_id = x.id;
        b.chapter_no = 1;
        b.modified_date = Store.now();
        return seriesDetail(x);
    }

    private Map<String, Object> reorderParts() {
        Series x = series(s("series_id"));
        List<Book> old = parts(x.id);
        List<String> order = ids("parts");
        for (Book p : old) p.chapter_no = order.contains(p.id) ? order.indexOf(p.id) + 1 : old.size() + p.chapter_no;
        renumber(x.id);
        return ok("Part order saved");
    }

    private Map<String, Object> removeFromSeries() {
        Book b = book(s("book_id"));
        String sid = b.parent_id;
        if (sid.equals("0")) return fail("This book is not part of a series");
        b.parent_id = "0";
        b.chapter_no = 0;
        b.modified_date = Store.now();
        renumber(sid);
        return ok("Removed from the series");
    }

    private Map<String, Object> addExistingParts() {
        Series x = series(s("series_id"));
        int added = 0;
        for (String id : ids("book_ids")) {
            Book b = db.book(id);
            if (b == null || !b.aid.equals(x.user_id) || !b.parent_id.equals("0") || !b.published()) continue;
            b.parent_id = x.id;
            b.chapter_no = Integer.MAX_VALUE / 2 + added++; // after the current parts, in the given order
            b.modified_date = Store.now();
        }
        if (added == 0) return fail("No book could be added");
        renumber(x.id);
        return ok(added == 1 ? "1 part added" : added + " parts added");
    }

    // ---- writing

    private Map<String, Object> unpublish() {
        if (!has("book_id")) { // BookEdit's series menu sends only series_id: every part goes back to draft
            List<Book> l = parts(series(s("series_id")).id);
            if (l.isEmpty()) return fail("This series is not published");
            for (Book p : l) {
                p.book_status = "1";
                p.chapter_no = 0;
                p.modified_date = Store.now();
            }
            return ok("Series unpublished");
        }
        Book b = book(s("book_id"));
        if (!b.published()) return fail("This book is not published");
        b.book_status = "1";
        b.chapter_no = 0;
        b.modified_date = Store.now();
        renumber(b.parent_id);
        return ok("Book unpublished");
    }

    private Map<String, Object> deleteBook() {
        Book b = book(s("book_id"));
        db.books.remove(b);
        db.comments.removeIf(c -> c.book_id.equals(b.id));
        db.rates.remove(b.id);
        db.bookLikes.remove(b.id);
        for (List<String> l : db.favs.values()) l.remove(b.id);
        for (List<String> l : db.cont.values()) l.remove(b.id);
        renumber(b.parent_id);
        return ok("Book deleted");
    }

    private Map<String, Object> bookContent() {
        Book b = book(s("book_id"));
        Map<String, Object> r = ok("");
        r.put("id", b.id);
        r.put("book_title", b.title);
        r.put("book_content", b.content);
        return r;
    }

    private Map<String, Object> addBook(String uid) {
        String parent = s("parent_id").isEmpty() ? "0" : s("parent_id");
        Series x = parent.equals("0") ? null : series(parent);
        Book b = new Book();
        b.id = str(++db.lastBook);
        b.aid = uid;
        b.cat_id = !s("cat_id").isEmpty() ? s("cat_id") : x != null ? x.cat_id : "0";
        b.title = s("book_title").trim().isEmpty() ? "Untitled" : s("book_title").trim();
        b.content = s("book_content");
        b.parent_id = parent;
        b.modified_date = Store.now();
        db.books.add(b);
        if (s("book_status").equals("3")) publish(b);
        Map<String, Object> r = ok(b.published() ? "Book published" : "Draft saved");
        r.put("book_id", b.id);
        return r;
    }

    private Map<String, Object> updateBook() {
        Book b = book(s("book_id"));
        if (has("book_title")) b.title = s("book_title").trim();
        if (has("book_content")) b.content = s("book_content");
        if (has("book_description")) b.description = s("book_description");
        if (has("book_file_type")) b.file_type = s("book_file_type");
        if (has("gids")) b.gids = gidList();
        // "0" from Compose means "no series given", not "leave the series"
        if (has("parent_id") && !s("parent_id").equals("0") && !s("parent_id").equals(b.parent_id)) {
            String old = b.parent_id;
            b.parent_id = series(s("parent_id")).id;
            b.chapter_no = Integer.MAX_VALUE / 2;
            renumber(old);
            renumber(b.parent_id);
        }
        String cover = upload("book_cover_img");
        if (cover != null) b.cover = cover;
        else if (s("is_remove").equals("true")) b.cover = "";
        b.modified_date = Store.now();
        boolean publishing = s("book_status").equals("3") && !b.published();
        if (publishing) publish(b);
        return ok(publishing ? "Book published" : "Book updated");
    }

    private Map<String, Object> getBook() {
        Book b = book(s("book_id"));
        Map<String, Object> r = detail(b, "0");
        r.put("book_content", b.content);
        return r;
    }

    private Map<String, Object> updateSeries() {
        Series x = series(s("series_id"));
        if (has("series_name")) x.name = s("series_name").trim();
        if (has("series_description")) x.description = s("series_description");
        if (has("is_completed")) x.is_completed = s("is_completed").equals("1") ? "1" : "0";
        if (has("gids")) x.gids = gidList();
        String cover = upload("series_cover_img");
        if (cover != null) x.cover = cover;
        else if (s("is_remove").equals("true")) x.cover = "";
        return ok("Series updated");
    }

    // ---- toggles

    private Map<String, Object> favourite(String uid) {
        Book b = book(s("book_id"));
        List<String> l = Store.list(db.favs, uid);
        boolean on = !l.remove(b.id);
        if (on) l.add(0, b.id);
        Map<String, Object> r = ok(on ? "Added to favourites" : "Removed from favourites");
        r.put("is_fav", bool(on));
        return r;
    }

    private Map<String, Object> likeBook(String uid) {
        Book b = book(s("book_id"));
        Set<String> l = Store.set(db.bookLikes, b.id);
        boolean on = !l.remove(uid);
        if (on) l.add(uid);
        Map<String, Object> r = ok(on ? "Liked" : "Like removed");
        r.put("is_liked", bool(on));
        r.put("total_like", str(l.size()));
        r.put("total_likes", str(l.size()));
        return r;
    }

    private Map<String, Object> follow(String uid) {
        User a = user(s("author_id"));
        if (a.id.equals(uid)) return fail("You cannot follow yourself");
        Set<String> l = Store.set(db.followers, a.id);
        boolean on = !l.remove(uid);
        if (on) l.add(uid);
        Map<String, Object> r = ok(on ? "You now follow " + a.name : "You no longer follow " + a.name);
        r.put("is_follow", bool(on));
        r.put("total_followers", str(l.size()));
        r.put("author_followers", str(l.size()));
        return r;
    }

    private Map<String, Object> likeComment(String uid) {
        Comment c = comment(s("comment_id"));
        Set<String> l = Store.set(db.commentLikes, c.id);
        boolean on = !l.remove(uid);
        if (on) l.add(uid);
        Map<String, Object> r = ok(on ? "Liked" : "Like removed");
        r.put("is_liked", bool(on));
        r.put("total_likes", str(l.size()));
        r.put("total_like", str(l.size()));
        return r;
    }

    // ---- rows

    private Map<String, Object> detail(Book b, String uid) {
        User a = db.user(b.aid);
        Map<String, Object> r = ok("");
        r.put("id", b.id);
        r.put("book_title", b.title);
        r.put("book_description", b.description);
        r.put("book_cover_img", img(b.cover));
        r.put("aid", b.aid);
        r.put("author_id", b.aid);
        r.put("author_name", name(b.aid));
        r.put("author_image", img(a == null ? "" : a.image));
        r.put("author_followers", str(followers(b.aid).size()));
        r.put("is_follow", bool(followers(b.aid).contains(uid)));
        r.put("is_fav", bool(db.favs.getOrDefault(uid, List.of()).contains(b.id)));
        r.put("is_liked", bool(db.bookLikes.getOrDefault(b.id, Set.of()).contains(uid)));
        r.put("total_like", str(db.bookLikes.getOrDefault(b.id, Set.of()).size()));
        r.put("user_rate", userRate(b.id, uid));
        r.put("is_rated", bool(!userRate(b.id, uid).equals("0")));
        r.put("rate_avg", avg(rates(b)));
        r.put("total_rate", str(rates(b).size()));
        r.put("book_views", str(b.views));
        r.put("reading_time", str(readingTime(b)));
        r.put("total_comment", str(commentsOf(b.id).size()));
        r.put("gids", gidRows(b.gids));
        r.put("cat_id", b.cat_id);
        r.put("category_name", db.categoryName(b.cat_id));
        r.put("is_part_of_series", b.parent_id.equals("0") ? "0" : "1");
        r.put("parent_id", b.parent_id);
        r.put("chapter_no", str(b.chapter_no));
        r.put("book_status", b.book_status);
        r.put("book_file_type", b.file_type);
        r.put("book_file_url", b.file.isEmpty() ? "" : base + "/files/" + b.file);
        r.put("can_download", b.file.isEmpty() ? "0" : "1");
        r.put("publish_date", day(b.publish_date));
        r.put("modified_date", day(b.modified_date));
        r.put("share_link", base + "/book/" + b.id);
        return r;
    }

    /** A BookList row: a book, or a series (is_series "1", id = the series id). */
    private Map<String, Object> row(Object o) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean series = o instanceof Series;
        Book b = series ? null : (Book) o;
        m.put("id", series ? ((Series) o).id : b.id);
        m.put("book_title", title(o));
        m.put("book_description", description(o));
        m.put("book_cover_img", img(series ? ((Series) o).cover : b.cover));
        m.put("author_id", aid(o));
        m.put("author_name", name(aid(o)));
        m.put("cat_id", cat(o));
        m.put("parent_id", series ? "0" : b.parent_id);
        m.put("is_series", series ? "1" : "0");
        m.put("chapter_no", series ? "0" : str(b.chapter_no));
        m.put("rate_avg", avg(rates(o)));
        m.put("total_rate", str(rates(o).size()));
        m.put("book_views", str(views(o)));
        m.put("reading_time", str(readingTime(o)));
        m.put("total_comments", str(series ? parts(((Series) o).id).stream().mapToInt(p -> commentsOf(p.id).size()).sum()
                : commentsOf(b.id).size()));
        // a draft shows its last edit where a published book shows its publish date
        m.put("publish_date", day(series || b.published() ? date(o) : b.modified_date));
        m.put("modified_date", day(series ? date(o) : b.modified_date));
        m.put("book_status", series ? "3" : b.book_status);
        m.put("book_file_type", series ? "content" : b.file_type);
        return m;
    }

    private List<Map<String, Object>> rows(List<?> list, int max) {
        return list.stream().limit(max).map(this::row).collect(Collectors.toList());
    }

    private Map<String, Object> commentRow(Comment c, String uid) {
        User u = db.user(c.user_id);
        User to = db.user(c.reply_id);
        Set<String> likes = db.commentLikes.getOrDefault(c.id, Set.of());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment_id", c.id);
        m.put("book_id", c.book_id);
        m.put("user_id", c.user_id);
        m.put("user_name", u == null ? "" : u.name);
        m.put("user_profile", img(u == null ? "" : u.image));
        m.put("comment_text", c.text);
        m.put("comment_date", day(c.date));
        m.put("parent_id", c.parent_id);
        m.put("reply_id", c.reply_id);
        m.put("reply_user_name", to == null ? "" : to.name);
        m.put("reply_user_profile", img(to == null ? "" : to.image));
        m.put("total_reply", str(repliesOf(c.id).size()));
        m.put("total_likes", str(likes.size()));
        m.put("is_liked", bool(likes.contains(uid)));
        return m;
    }

    private Map<String, Object> authorRow(User a, String uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("author_id", a.id);
        m.put("author_name", a.name);
        m.put("author_image", img(a.image));
        m.put("author_followers", str(followers(a.id).size()));
        m.put("is_follow", bool(followers(a.id).contains(uid)));
        return m;
    }

    private Map<String, Object> genreRow(Genre g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gid", g.gid);
        m.put("genre_name", g.genre_name);
        m.put("gen_image", img(g.image));
        m.put("gen_image_thumb", img(g.image));
        m.put("total_books", str(filter(entries(), o -> gids(o).contains(g.gid)).size()));
        m.put("is_ads", false);
        m.put("native_ad_type", "");
        m.put("native_ad_id", "");
        return m;
    }

    private List<Map<String, Object>> gidRows(List<String> gids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String id : gids) {
            Genre g = db.genre(id);
            if (g == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.gid);
            m.put("genre_name", g.genre_name);
            l.add(m);
        }
        return l;
    }

    // ---- state queries

    /** Published standalone books and series with a published part, newest first. */
    private List<Object> entries() {
        List<Object> l = new ArrayList<>();
        for (Book b : db.books) if (b.published() && b.parent_id.equals("0")) l.add(b);
        for (Series x : db.series) if (!parts(x.id).isEmpty()) l.add(x);
        l.sort((p, q) -> {
            int c = date(q).compareTo(date(p));
            return c != 0 ? c : Integer.compare(Integer.parseInt(id(q)), Integer.parseInt(id(p)));
        });
        return l;
    }

    private List<Object> popular() {
        List<Object> l = entries();
        l.sort(Comparator.comparingInt(o -> -views(o)));
        return l;
    }

    /** The given books (ids in order) that are still published. */
    private List<Object> published(List<String> ids) {
        List<Object> l = new ArrayList<>();
        if (ids != null) for (String id : ids) {
            Book b = db.book(id);
            if (b != null && b.published()) l.add(b);
        }
        return l;
    }

    /** Published parts of a series in chapter order. */
    private List<Book> parts(String sid) {
        List<Book> l = filterBooks(b -> b.parent_id.equals(sid) && b.published());
        l.sort(Comparator.comparingInt(b -> b.chapter_no));
        return l;
    }

    private void renumber(String sid) {
        if (sid.equals("0")) return;
        int n = 0;
        for (Book p : parts(sid)) p.chapter_no = ++n;
        for (Book d : filterBooks(b -> b.parent_id.equals(sid) && !b.published())) d.chapter_no = 0;
    }

    private void publish(Book b) {
        b.book_status = "3";
        b.publish_date = Store.now();
        if (!b.parent_id.equals("0")) {
            b.chapter_no = Integer.MAX_VALUE / 2; // becomes the last part
            renumber(b.parent_id);
        }
    }

    private List<Book> filterBooks(Predicate<Book> p) {
        return db.books.stream().filter(p).collect(Collectors.toList());
    }

    private List<Book> byModified(List<Book> l) {
        l.sort((p, q) -> {
            int c = q.modified_date.compareTo(p.modified_date);
            return c != 0 ? c : Integer.compare(Integer.parseInt(q.id), Integer.parseInt(p.id));
        });
        return l;
    }

    private static List<Object> filter(List<Object> l, Predicate<Object> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    private List<Comment> commentsOf(String bookId) {
        return db.comments.stream().filter(c -> c.book_id.equals(bookId)).collect(Collectors.toList());
    }

    private List<Comment> topComments(String bookId) {
        List<Comment> l = db.comments.stream().filter(c -> c.book_id.equals(bookId) && c.parent_id.equals("0"))
                .collect(Collectors.toList());
        java.util.Collections.reverse(l); // newest first
        return l;
    }

    private List<Comment> repliesOf(String commentId) {
        List<Comment> l = db.comments.stream().filter(c -> c.parent_id.equals(commentId)).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }

    private Set<String> followers(String authorId) {
        return db.followers.getOrDefault(authorId, Set.of());
    }

    private List<String> following(String userId) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : db.followers.entrySet()) if (e.getValue().contains(userId)) l.add(e.getKey());
        return l;
    }

    private Collection<Integer> rates(Object o) {
        if (o instanceof Book) return db.rates.getOrDefault(((Book) o).id, Map.of()).values();
        List<Integer> l = new ArrayList<>();
        for (Book p : parts(((Series) o).id)) l.addAll(db.rates.getOrDefault(p.id, Map.of()).values());
        return l;
    }

    private String userRate(String bookId, String uid) {
        Integer r = db.rates.getOrDefault(bookId, Map.of()).get(uid);
        return r == null ? "0" : str(r);
    }

    private int views(Object o) {
        if (o instanceof Book) return ((Book) o).views;
        return parts(((Series) o).id).stream().mapToInt(p -> p.views).sum();
    }

    /** Minutes: content books at 200 words a minute, file books as seeded, a series summed over its parts. */
    private int readingTime(Object o) {
        if (o instanceof Series) return parts(((Series) o).id).stream().mapToInt(this::readingTime).sum();
        Book b = (Book) o;
        if (!b.file_type.equals("content")) return b.reading_time;
        String text = plain(b.content);
        return text.isEmpty() ? 0 : (text.split("\\s+").length + 199) / 200;
    }

    private String date(Object o) {
        if (o instanceof Book) return ((Book) o).publish_date;
        String d = ((Series) o).created;
        for (Book p : parts(((Series) o).id)) if (p.publish_date.compareTo(d) > 0) d = p.publish_date;
        return d;
    }

    private static String id(Object o) {
        return o instanceof Book ? ((Book) o).id : ((Series) o).id;
    }

    private static String title(Object o) {
        return o instanceof Book ? ((Book) o).title : ((Series) o).name;
    }

    private static String description(Object o) {
        return o instanceof Book ? ((Book) o).description : ((Series) o).description;
    }

    private static String aid(Object o) {
        return o instanceof Book ? ((Book) o).aid : ((Series) o).user_id;
    }

    private static String cat(Object o) {
        return o instanceof Book ? ((Book) o).cat_id : ((Series) o).cat_id;
    }

    private static List<String> gids(Object o) {
        return o instanceof Book ? ((Book) o).gids : ((Series) o).gids;
    }

    private String name(String uid) {
        User u = db.user(uid);
        return u == null ? "" : u.name;
    }

    private Book book(String id) {
        Book b = db.book(id);
        if (b == null) throw new Refuse("Book not found");
        return b;
    }

    private Series series(String id) {
        Series x = db.series(id);
        if (x == null) throw new Refuse("Series not found");
        return x;
    }

    private Comment comment(String id) {
        Comment c = db.comment(id);
        if (c == null) throw new Refuse("Comment not found");
        return c;
    }

    private User user(String id) {
        User u = db.user(id);
        if (u == null) throw new Refuse("Author not found");
        return u;
    }

    /** Stores the uploaded file part, if any, and returns its name under /images/. */
    private String upload(String part) {
        Server.Upload f = files.get(part);
        if (f == null || f.bytes().length == 0) return null;
        String ext = f.filename().replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String name = "upload_" + (++db.lastUpload) + (ext.isEmpty() ? ".jpg" : ext.toLowerCase(Locale.ROOT));
        db.uploads.put(name, f.bytes());
        return name;
    }

    // ---- request values and formatting

    private boolean has(String k) {
        return req.has(k) && !req.get(k).isJsonNull();
    }

    private String s(String k) {
        JsonElement e = req.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private int num(String k, int def) {
        try {
            return (int) Double.parseDouble(s(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Ids from a JSON array (strings, numbers or {id:...} objects), a JSON array in a string, or "1,2,3". */
    private List<String> ids(String k) {
        JsonElement e = req.get(k);
        List<String> l = new ArrayList<>();
        if (e == null || e.isJsonNull()) return l;
        if (e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ignored) {
                // plain text
            }
        }
        if (!e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (String p : s(k).split(",")) if (!p.trim().isEmpty()) a.add(p.trim());
            e = a;
        }
        for (JsonElement x : e.getAsJsonArray()) {
            JsonElement v = x.isJsonObject() ? x.getAsJsonObject().get("id") : x;
            if (v != null && v.isJsonPrimitive() && !l.contains(v.getAsString())) l.add(v.getAsString());
        }
        return l;
    }

    private List<String> gidList() {
        List<String> l = ids("gids");
        l.removeIf(id -> db.genre(id) == null);
        return l;
    }

    /** One page (PAGE_SIZE, from page 1) when the request has "page", else everything. */
    private <T> List<T> page(List<T> l) {
        if (!has("page")) return new ArrayList<>(l);
        int from = (Math.max(1, num("page", 1)) - 1) * PAGE_SIZE;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE_SIZE)));
    }

    private String img(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("http") ? name : base + "/images/" + name;
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("&nbsp;|&[a-z]+;", " ").trim();
    }

    private static String day(String time) {
        if (time == null || time.length() < 10) return "";
        return LocalDate.parse(time.substring(0, 10)).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
    }

    private static String avg(Collection<Integer> rates) {
        return String.format(Locale.US, "%.1f", average(rates));
    }

    private static double average(Collection<Integer> rates) {
        return rates.stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    private static String str(int n) {
        return String.valueOf(n);
    }

    private static String bool(boolean b) {
        return b ? "true" : "false";
    }

    static Map<String, Object> ok(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "1");
        r.put("success", "1");
        r.put("msg", msg);
        r.put("message", msg);
        return r;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "0");
        r.put("success", "0");
        r.put("msg", message);
        r.put("message", message);
        return r;
    }
}

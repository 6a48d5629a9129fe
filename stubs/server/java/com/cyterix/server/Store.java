package com.cyterix.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's real backend (not available here): the stub server's in-memory data,
 * loaded from seed.json at start and changed by the calls. Nothing is written back.
 * Times are kept as "yyyy-MM-dd HH:mm:ss", so they sort as text.
 */
class Store {

    static class User {
        String id, name, email = "", password = "", image = "", bio = "", status = "1";
    }

    static class Genre {
        String gid, genre_name, image = "";
    }

    static class Category {
        String cid, name;
    }

    static class Series {
        String id, user_id, cat_id = "0", name = "", description = "", cover = "", is_completed = "0", created = "";
        List<String> gids = new ArrayList<>();
    }

    static class Book {
        // book_status "3" = published, "1" = draft; file_type "content", "pdf" or "epub" (file = name under files/)
        String id, aid, cat_id = "0", title = "", description = "", content = "", cover = "", book_status = "1",
                parent_id = "0", publish_date = "", modified_date = "", file_type = "content", file = "";
        // reading_time is only used for file books; content books count their words
        int chapter_no, views, reading_time;
        List<String> gids = new ArrayList<>();

        boolean published() {
            return book_status.equals("3");
        }
    }

    static class Comment {
        // reply_id is the user replied to ("0" for none)
        String id, book_id, user_id, parent_id = "0", reply_id = "0", text = "", date = "";
    }

    List<User> users = new ArrayList<>();
    List<Genre> genres = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Series> series = new ArrayList<>();
    List<Book> books = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    // seed relations, each a list of [user id, target id(, value)], oldest first
    List<List<String>> follows = new ArrayList<>(), ratings = new ArrayList<>(), favourites = new ArrayList<>(),
            likes = new ArrayList<>(), comment_likes = new ArrayList<>(), continue_reading = new ArrayList<>();

    // author id -> follower ids; book id -> user id -> rate; book or comment id -> user ids
    transient Map<String, Set<String>> followers, bookLikes, commentLikes;
    transient Map<String, Map<String, Integer>> rates;
    // user id -> book ids, newest first
    transient Map<String, List<String>> favs, cont;
    transient Map<String, String> reports;
    transient Map<String, byte[]> uploads;
    transient int lastBook, lastSeries, lastComment, lastUpload;

    static Store load(Path seed) throws IOException {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            s.init();
            return s;
        }
    }

    private void init() {
        followers = new HashMap<>();
        bookLikes = new HashMap<>();
        commentLikes = new HashMap<>();
        rates = new HashMap<>();
        favs = new HashMap<>();
        cont = new HashMap<>();
        reports = new HashMap<>();
        uploads = new HashMap<>();
        for (List<String> f : follows) set(followers, f.get(1)).add(f.get(0));
        for (List<String> l : likes) set(bookLikes, l.get(1)).add(l.get(0));
        for (List<String> l : comment_likes) set(commentLikes, l.get(1)).add(l.get(0));
        for (List<String> r : ratings) rates.computeIfAbsent(r.get(1), k -> new LinkedHashMap<>()).put(r.get(0), Integer.parseInt(r.get(2)));
        for (List<String> f : favourites) list(favs, f.get(0)).add(0, f.get(1));
        for (List<String> c : continue_reading) list(cont, c.get(0)).add(0, c.get(1));
        for (Book b : books) lastBook = Math.max(lastBook, Integer.parseInt(b.id));
        for (Series x : series) lastSeries = Math.max(lastSeries, Integer.parseInt(x.id));
        for (Comment c : comments) lastComment = Math.max(lastComment, Integer.parseInt(c.id));
    }

    static Set<String> set(Map<String, Set<String>> m, String key) {
        return m.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    static List<String> list(Map<String, List<String>> m, String key) {
        return m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    Book book(String id) {
        for (Book b : books) if (b.id.equals(id)) return b;
        return null;
    }

    Series series(String id) {
        for (Series s : series) if (s.id.equals(id)) return s;
        return null;
    }

    Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    Genre genre(String gid) {
        for (Genre g : genres) if (g.gid.equals(gid)) return g;
        return null;
    }

    String categoryName(String cid) {
        for (Category c : categories) if (c.cid.equals(cid)) return c.name;
        return "";
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}

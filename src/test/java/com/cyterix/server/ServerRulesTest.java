package com.cyterix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The backend stand-in's rules that the app's jobs rest on, through its HTTP API as the app calls it. */
public class ServerRulesTest {

    private Server server;

    @Before
    public void start() {
        server = Server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String method, Object... keyValues) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("method_name", method);
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) {
                req.addProperty((String) keyValues[i], (Number) v);
            } else {
                req.addProperty((String) keyValues[i], (String) v);
            }
        }
        String data = Base64.getEncoder().encodeToString(req.toString().getBytes(StandardCharsets.UTF_8));
        HttpRequest http = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/api"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("data=" + URLEncoder.encode(data, StandardCharsets.UTF_8))).build();
        String body = HttpClient.newHttpClient().send(http, HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static List<String> ids(JsonObject rp, String key) {
        List<String> ids = new ArrayList<>();
        rp.getAsJsonArray(key).forEach(e -> ids.add(e.getAsJsonObject().get("id").getAsString()));
        return ids;
    }

    @Test
    public void ratingKeepsOneRatePerUserAndAveragesThem() throws Exception {
        call("book_rating", "book_id", "5", "user_id", "1", "rate", 2);
        JsonObject rp = call("book_rating", "book_id", "5", "user_id", "4", "rate", 4);
        int count = rp.get("total_rate").getAsInt();
        float avg = rp.get("rate_avg").getAsFloat();
        // The same user rating again replaces the rate: the count stays.
        rp = call("book_rating", "book_id", "5", "user_id", "4", "rate", 5);
        assertEquals(count, rp.get("total_rate").getAsInt());
        assertEquals(avg + 1f / count, rp.get("rate_avg").getAsFloat(), 0.06f);
        assertEquals("5", call("get_rating", "book_id", "5", "user_id", "4").get("user_rate").getAsString());
    }

    @Test
    public void togglesFlipAndLaterReadsShowThem() throws Exception {
        assertEquals("true", call("book_favourite", "book_id", "8", "user_id", "4").get("is_fav").getAsString());
        assertEquals("true", call("get_single_book", "book_id", "8", "user_id", "4").get("is_fav").getAsString());
        assertTrue(ids(call("get_favourite_book", "user_id", "4", "page", 1), "book_list").contains("8"));
        assertEquals("false", call("book_favourite", "book_id", "8", "user_id", "4").get("is_fav").getAsString());
        assertEquals("false", call("get_single_book", "book_id", "8", "user_id", "4").get("is_fav").getAsString());
        // A guest's toggle is refused.
        assertEquals("0", call("book_favourite", "book_id", "8", "user_id", "0").get("status").getAsString());

        String before = call("get_author_details", "author_id", "3", "user_id", "4").get("author_followers").getAsString();
        assertEquals("true", call("user_follow", "author_id", "3", "user_id", "4").get("is_follow").getAsString());
        assertEquals(Integer.parseInt(before) + 1, call("get_author_details", "author_id", "3", "user_id", "4").get("author_followers").getAsInt());
    }
}

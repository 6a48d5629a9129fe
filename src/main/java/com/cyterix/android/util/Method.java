/*
 * Wraps one Activity and its private "cyterix" preferences, and each instance opens its own editor
 * on that file. The favourite, like, follow and comment-like toggles all share one path. body()
 * builds a Base64 request from an API object plus the id, user and method name, and toggle()
 * enqueues the Retrofit call. result() then turns the reply's status fields into the new flag or
 * "", showing a dialog or signing out on the way, and the caller's callback receives that value.
 * Book favourite and like changes are also posted on GlobalBus for screens that are already open.
 */
package com.cyterix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.FavouriteIF;
import com.cyterix.android.interfaces.FollowIF;
import com.cyterix.android.interfaces.LikeIF;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.response.FavouriteRP;
import com.cyterix.android.response.FollowRP;
import com.cyterix.android.response.LikeRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Per-screen helper: the signed-in user (SharedPreferences "cyterix"), dialogs, ads, formatting
 * and the favourite / like / follow toggles.
 */
public class Method {

    // Google's public test banner unit.
    private static final String BANNER_AD_ID = "ca-app-pub-3940256099942544/6300978111";

    // Set before opening Login so that Login returns to the screen instead of opening MainActivity.
    public static boolean loginBack = false;
    // false asks AdMob for non-personalized ads (npa=1).
    public static boolean personalizationAd = false;

    /**
     * Context for the preferences, resources, system services and every dialog and ad view built
     * here.
     */
    private final Activity activity;
    /**
     * Receives the clicks forwarded by onClickAd and onSimpleClick; the one-argument constructor
     * leaves it null.
     */
    private final OnClick onClick;
    /**
     * Public so screens read and write the same file that isLogin, userId and getUserImage read;
     * changes made through editor take effect only after commit or apply.
     */
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;

    public Method(Activity activity) {
        this(activity, null);
    }

    public Method(Activity activity, OnClick onClick) {
        this.activity = activity;
        this.onClick = onClick;
        pref = activity.getSharedPreferences("cyterix", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Stays false until something stores is_login as true; suspend() writes it back to false.
     */
    public boolean isLogin() {
        return pref.getBoolean("is_login", false);
    }

    public String userId() {
        // Falls back to "0" when no id is stored, as after suspend() removes it.
        return pref.getString("user_id", "0");
    }

    public String getUserImage() {
        return pref.getString("user_image", "");
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // offline; a network that exists but is not connected also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Judged from the default locale only, not from the direction the Activity's views currently
     * use.
     */
    public boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public void forceRTLIfSupported() {
        if (isRtl()) {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public boolean isDarkMode() {
        // Masks uiMode down to its night bits, because the rest carries the UI mode type; only
        // UI_MODE_NIGHT_YES counts, so an undefined night mode reads as light.
        int mode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    // CSS values for the Read WebView; each ends with ';' because it is pasted straight into a rule.
    public String webViewReadText() {
        return isDarkMode() ? "#FFFFFF;" : "#000000;";
    }

    public String webViewLink() {
        return isDarkMode() ? "#8AB4F8;" : "#1A73E8;";
    }

    public void adView(LinearLayout linearLayout) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_ID);
        AdRequest.Builder builder = new AdRequest.Builder();
        // npa=1 goes into the AdMob network extras only while personalizationAd is false, and it
        // must be on the builder before build() is called.
        if (!personalizationAd) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        linearLayout.addView(adView);
        adView.loadAd(builder.build());
    }

    /**
     * For example 950 gives "950", 1200 "1.2K" and 3450000 "3.4M".
     */
    public static String Format(int number) {
        // Below 1000, which includes every negative number, the plain digits come back unchanged.
        if (number < 1000) {
            return String.valueOf(number);
        }
        String[] units = {"K", "M", "B"};
        double value = number;
        int unit = -1;
        // Divides by 1000 per step but stops at "B". For example, 2147483647, the int maximum,
        // ends as 2.147483647 with unit 2 and prints "2.1B", so no larger suffix is ever needed.
        while (value >= 1000 && unit < units.length - 1) {
            value = value / 1000;
            unit++;
        }
        // Locale.US keeps the decimal point as '.' on every device, and "0.#" keeps at most one
        // decimal and drops a trailing zero, so 1000 gives "1K".
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        // DOWN truncates instead of rounding, so 1999 gives 1.999 and then "1.9K", not "2K".
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(value) + units[unit];
    }

    /**
     * For example 45 gives "45 min", 60 "1 hr" and 75 "1 hr 15 min".
     */
    public String convertToHrMin(int minutes) {
        // Zero minutes takes the minutes branch and shows 0 min, while 120 gives hours 2 and mins
        // 0, so only the hour string.
        int hours = minutes / 60;
        int mins = minutes % 60;
        if (hours == 0) {
            return activity.getString(R.string.time_min, mins);
        } else if (mins == 0) {
            return activity.getString(R.string.time_hr, hours);
        }
        return activity.getString(R.string.time_hr_min, hours, mins);
    }

    public void alertBox(String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.DialogTitleTextStyle);
        builder.setMessage(message);
        // Not cancelable, so only the OK button closes it; its listener is empty because the
        // button's own dismissal is enough.
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> {
        });
        builder.create().show();
    }

    /**
     * The account is suspended: sign out and show the server's message.
     */
    public void suspend(String message) {
        // Removing the stored user fields makes userId() fall back to "0", and commit writes
        // synchronously, so the sign-out is stored before the message appears.
        editor.putBoolean("is_login", false);
        editor.remove("user_id");
        editor.remove("user_name");
        editor.remove("user_email");
        editor.remove("user_image");
        editor.commit();
        alertBox(message);
    }

    /**
     * Both click helpers forward their arguments unchanged to the OnClick given to the
     * two-argument constructor.
     */
    public void onClickAd(int position, String type, String id, String subId, String title, String image, String extra, String flag) {
        onClick.position(position, type, id, subId, title, image, extra, flag);
    }

    public void onSimpleClick(int position, String type, String id, String subId, String title, String image, String extra, String flag) {
        onClick.position(position, type, id, subId, title, image, extra, flag);
    }

    // Toggles: each callback gets the new flag first ("true" / "false"), or "" when nothing changed.

    public void addToFav(String bookId, String userId, FavouriteIF favouriteIF) {
        // The favourite callback runs on every outcome, but the GlobalBus event goes out only when
        // a flag came back, so other screens never receive an empty one.
        toggle(apiInterface().addFavourite(body("book_favourite", "book_id", bookId, userId)), FavouriteRP::getIs_fav, isFav -> {
            favouriteIF.isFavourite(isFav, "");
            if (!isFav.equals("")) {
                GlobalBus.getBus().post(new Events.Favourite(isFav));
            }
        });
    }

    public void addToLike(String bookId, String userId, LikeIF likeIF) {
        // Same shape as addToFav for the book's like flag, which other screens receive as
        // Events.Like.
        toggle(apiInterface().addLike(body("book_like", "book_id", bookId, userId)), LikeRP::getIs_liked, isLiked -> {
            likeIF.isLiked(isLiked, "");
            if (!isLiked.equals("")) {
                GlobalBus.getBus().post(new Events.Like(isLiked));
            }
        });
    }

    public void addToFollow(String authorId, String userId, FollowIF followIF) {
        // Follows and comment likes post no bus event, so only the callback learns the result.
        toggle(apiInterface().addFollow(body("user_follow", "author_id", authorId, userId)), FollowRP::getIs_follow, isFollow -> followIF.isFollow(isFollow, ""));
    }

    public void likeComment(String commentId, String userId, LikeIF likeIF) {
        toggle(apiInterface().likeComment(body("comment_like", "comment_id", commentId, userId)), LikeRP::getIs_liked, isLiked -> likeIF.isLiked(isLiked, ""));
    }

    /**
     * Sends a toggle call and hands on the new flag, or "" when the call failed (after showing why).
     */
    private <T extends DataRP> void toggle(Call<T> call, Flag<T> flag, Done done) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                // Because value starts as "", a null body or a missing status field throws inside
                // the try and reaches the caller as "" after only a log line, with no dialog.
                String value = "";
                try {
                    T rp = response.body();
                    value = result(rp.getStatus(), rp.getSuccess(), rp.getMsg(), rp.getMessage(), flag.of(rp));
                } catch (Exception e) {
                    Log.d("exception_error", e.toString());
                }
                // done runs once for each response, whatever the outcome.
                done.with(value);
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                // A network or conversion failure shows the generic error string and still calls
                // done with "".
                failed(t);
                done.with("");
            }
        });
    }

    // The toggle's flag in its answer, and what the caller does with it (java.util.function needs API 24).
    private interface Flag<T> {
        String of(T rp);
    }

    private interface Done {
        void with(String flag);
    }

    private ApiInterface apiInterface() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    private String body(String methodName, String idKey, String id, String userId) {
        // The API object's fields, as Gson serializes them, form the base of the request, and the
        // three properties added next replace any field with the same name.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(activity));
        jsObj.addProperty(idKey, id);
        jsObj.addProperty("user_id", userId);
        jsObj.addProperty("method_name", methodName);
        // The JSON text goes through API.toBase64 before sending; for example, addToFav sends
        // method_name "book_favourite" with book_id and user_id.
        return API.toBase64(jsObj.toString());
    }

    /**
     * The flag on success; otherwise shows the message (or signs out on status "2") and gives "".
     */
    private String result(String status, String success, String msg, String message, String flag) {
        // Status "1" together with success "1" is the only path that returns the flag; every other
        // path returns "".
        if (status.equals("1")) {
            if (success.equals("1")) {
                return flag;
            }
            // With status "1" but a failed success flag the dialog shows msg, while the branches
            // below use message.
            alertBox(msg);
        } else if (status.equals("2")) {
            // Status "2" signs the user out through suspend() instead of only showing a dialog.
            suspend(message);
        } else {
            alertBox(message);
        }
        return "";
    }

    private void failed(Throwable t) {
        Log.e("fail", t.toString());
        alertBox(activity.getResources().getString(R.string.wrong));
    }
}

/*
 * Downloads a book file over HTTP into app storage and opens it in an external EPUB reader.
 * pathEpub picks the target path and passes a step that opens the reader to download. download
 * fetches on OkHttp's own thread and moves back to the UI thread with runOnUiThread for both
 * success and failure, so the follow-up step and any alert run on the main thread.
 */
package com.cyterix.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.cyterix.android.R;
import com.cyterix.android.rest.ApiClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DownloadEpub {

    private final Activity activity;

    public DownloadEpub(Activity activity) {
        this.activity = activity;
    }

    /**
     * Downloads the EPUB into the app's files dir and hands it to the device's reader.
     */
    public void pathEpub(String fileUrl, String bookId) {
        // Each book id gets one file, so a second download of the same id overwrites the first.
        File file = new File(activity.getFilesDir(), "epub/book_" + bookId + ".epub");
        download(activity, fileUrl, file, () -> {
            // The authority must match a FileProvider declared for this package; otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/epub+zip")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new Method(activity).alertBox(activity.getString(R.string.no_epub_reader));
            }
        });
    }

    /**
     * Fetches url into file off the main thread, then runs done on the main thread. A failed
     * download shows the "wrong" message instead.
     */
    public static void download(Activity activity, String url, File file, Runnable done) {
        // mkdirs creates the epub folder on first use. If it fails, opening the sink below throws
        // and the failure path runs.
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(url).build();
        // Reuses the Retrofit client's OkHttp call factory. The Retrofit callback executor does
        // not apply here, so onResponse runs off the main thread.
        ApiClient.getClient().callFactory().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the sink and the response even when writing fails,
                // which flushes the file and releases the connection.
                try (Response r = response; BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it takes the same path as a
                        // network error.
                        throw new IOException("HTTP " + r.code());
                    }
                    sink.writeAll(r.body().source());
                } catch (IOException e) {
                    onFailure(call, e);
                    // Returning here keeps done from running after a failure.
                    return;
                }
                activity.runOnUiThread(done);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> new Method(activity).alertBox(activity.getString(R.string.wrong)));
            }
        });
    }

}

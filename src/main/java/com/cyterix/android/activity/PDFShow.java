/*
 * onCreate names a cache file after the id extra and passes it, with the link, to
 * DownloadEpub.download. The download callback hides the spinner, opens the file with PdfRenderer
 * and sets PageAdapter. PageAdapter reads the shared pdfRenderer for its count and every page, so
 * it is attached only after the renderer exists. onDestroy closes the renderer if it was opened.
 */
package com.cyterix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.util.DownloadEpub;
import com.cyterix.android.util.Method;
import com.google.android.material.appbar.MaterialToolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the PDF at the "link" extra into the cache dir and shows its pages, one image each.
 */
public class PDFShow extends AppCompatActivity {

    /**
     * Null until the download callback opens the file; PageAdapter and onDestroy both depend on
     * it.
     */
    private PdfRenderer pdfRenderer;
    private RecyclerView recyclerView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_show);

        Intent intent = getIntent();
        MaterialToolbar toolbar = findViewById(R.id.toolbar_pdfShow);
        toolbar.setTitle(intent.getStringExtra("toolbarTitle"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ProgressBar progressBar = findViewById(R.id.progressBar_pdfShow);
        recyclerView = findViewById(R.id.recyclerView_pdfShow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The same id always maps to the same file; e.g. id "12" gives book_12.pdf in the cache
        // dir.
        File file = new File(getCacheDir(), "book_" + intent.getStringExtra("id") + ".pdf");
        DownloadEpub.download(this, intent.getStringExtra("link"), file, () -> {
            progressBar.setVisibility(View.GONE);
            try {
                // Opened read-only; if opening fails the alert shows and no adapter is set, so the
                // list stays empty.
                pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                recyclerView.setAdapter(new PageAdapter());
            } catch (IOException e) {
                new Method(this).alertBox(getResources().getString(R.string.wrong));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        super.onDestroy();
    }

    /**
     * Renders each page when its row is bound, as wide as the screen.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(PDFShow.this);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // PdfRenderer allows only one open page at a time, so each page is closed right after
            // rendering, before the next bind.
            PdfRenderer.Page page = pdfRenderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            // The height keeps the page's aspect ratio at screen width, multiplied before dividing
            // in int arithmetic: a 600x800 page on a 1080-pixel-wide screen gives 1080*800/600 =
            // 1440.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            // Filled white first, so areas the page does not paint show white instead of
            // transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            // One row per page of the opened document.
            return pdfRenderer.getPageCount();
        }
    }

}

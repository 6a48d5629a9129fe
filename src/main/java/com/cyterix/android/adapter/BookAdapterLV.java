/*
 * Binds BookList items into list rows and adds one loading row after the last book for paged
 * screens. Together, getItemCount and getItemViewType make the position equal to bookLists.size()
 * the loading row and every other position a book. The list is held by reference, so callers add
 * books to it and then call notifyDataSetChanged. Taps go to Method.onClickAd, built with the
 * caller's OnClick, along with the type string given here.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

/**
 * Paged list of books, one row each, with a loading row after the last book.
 */
public class BookAdapterLV extends RecyclerView.Adapter {

    private Activity activity;
    private Method method;
    /**
     * Passed unchanged as argument 2 of every row click.
     */
    private String type;
    /**
     * The caller's own list, so changes the caller makes show up after a notify call.
     */
    private List<BookList> bookLists;
    /**
     * View type of the single trailing row; VIEW_TYPE_ITEM below is used for every book row.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;

    public BookAdapterLV(Activity activity, List<BookList> bookLists, String type, OnClick onClick) {
        this.activity = activity;
        this.bookLists = bookLists;
        this.type = type;
        // The caller's OnClick reaches the rows only through this Method.
        method = new Method(activity, onClick);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(activity).inflate(R.layout.book_list_view_adapter, parent, false);
            return new ViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows have nothing to bind.
        if (viewHolder.getItemViewType() == VIEW_TYPE_ITEM) {
            ViewHolder holder = (ViewHolder) viewHolder;
            BookList book = bookLists.get(position);

            // The placeholder shows until the cover loads.
            Glide.with(activity).load(book.getBook_cover_img()).placeholder(R.drawable.placeholder_portable).into(holder.imageView);

            holder.textViewName.setText(book.getBook_title());
            // The description is HTML and is shown with its markup rendered.
            holder.textViewDescription.setText(Html.fromHtml(book.getBook_description()));
            holder.textViewRating.setText(book.getRate_avg());
            // Views and reading time must be integer strings.
            holder.textViewView.setText(Method.Format(Integer.parseInt(book.getBook_views())) + " " + activity.getResources().getString(R.string.views_book_adapter));
            holder.textViewTime.setText(method.convertToHrMin(Integer.parseInt(book.getReading_time())));

            // Arg 8 is the series to open: the row's own id when the row is a series, else "0".
            holder.constraintLayout.setOnClickListener(view -> method.onClickAd(position, type, book.getId(), book.getAuthor_id(), book.getBook_title(), book.getBook_cover_img(), "",
                    book.getIs_series().equals("1") ? book.getId() : "0"));
        }
    }

    /**
     * Example: 3 books give 4 items, with positions 0 to 2 as books and 3 as the loading row. An
     * empty list gives 0 items.
     */
    @Override
    public int getItemCount() {
        // The loading row follows the books only when there are books.
        return bookLists.size() != 0 ? bookLists.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last book is the loading row.
        return position == bookLists.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void hideHeader() {
        // Acts on the static bar, meaning the loading row created most recently. It assumes such a
        // row exists, and one is created only once the list holds books.
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private MaterialTextView textViewName, textViewDescription, textViewRating, textViewView, textViewTime;

        public ViewHolder(View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.con_bookListView_adapter);
            imageView = itemView.findViewById(R.id.imageView_bookListView_adapter);
            textViewName = itemView.findViewById(R.id.textView_name_bookListView_adapter);
            textViewDescription = itemView.findViewById(R.id.textView_description_bookListView_adapter);
            textViewRating = itemView.findViewById(R.id.textView_ratingCount_bookList_adapter);
            textViewView = itemView.findViewById(R.id.textView_view_bookListView_adapter);
            textViewTime = itemView.findViewById(R.id.textView_time_bookListView_adapter);
        }
    }

    /**
     * A static nested class, so its progressBar field is shared by every adapter instance.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it holds the bar of the most recently created loading row.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }
    }
}

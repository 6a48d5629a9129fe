/*
 * Binds BookList items into cards for a horizontal row, one card per book with no extra rows. Each
 * card shows the cover, title and author. A tap sends the book's values, with the type given to
 * the constructor, through Method.onClickAd to the caller's OnClick.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
 * Horizontal row of book covers with title and author, used by the home sections and related books.
 */
public class BookHomeAdapter extends RecyclerView.Adapter<BookHomeAdapter.ViewHolder> {

    private Activity activity;
    private Method method;
    /**
     * Passed unchanged as argument 2 of every click.
     */
    private String type;
    private List<BookList> bookLists;

    public BookHomeAdapter(Activity activity, List<BookList> bookLists, String type, OnClick onClick) {
        this.activity = activity;
        this.bookLists = bookLists;
        this.type = type;
        // The caller's OnClick reaches the cards only through this Method.
        method = new Method(activity, onClick);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.book_home_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the list directly, since there is no loading row.
        BookList book = bookLists.get(position);

        Glide.with(activity).load(book.getBook_cover_img()).placeholder(R.drawable.placeholder_portable).into(holder.imageView);

        holder.textViewName.setText(book.getBook_title());
        holder.textViewAuthor.setText(book.getAuthor_name());
        // The title doubles as the card's content description for accessibility services.
        holder.constraintLayout.setContentDescription(book.getBook_title());

        // Arg 8 is the series flag: "1" makes the receiver open the series whose id is arg 3.
        holder.constraintLayout.setOnClickListener(view -> method.onClickAd(position, type, book.getId(), book.getAuthor_id(), book.getBook_title(), book.getBook_cover_img(), "", book.getIs_series()));
    }

    @Override
    public int getItemCount() {
        // The exact list size; unlike BookAdapterLV, there is no loading row.
        return bookLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private MaterialTextView textViewName, textViewAuthor;

        public ViewHolder(View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.con_bookHome_adapter);
            imageView = itemView.findViewById(R.id.imageView_bookHome_adapter);
            textViewName = itemView.findViewById(R.id.textView_name_bookHome_adapter);
            textViewAuthor = itemView.findViewById(R.id.textView_author_bookHome_adapter);
        }
    }
}
